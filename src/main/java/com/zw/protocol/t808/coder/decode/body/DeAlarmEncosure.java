/*
 * Decodes an alarm attachment information body entirely in the constructor, and getBody returns
 * the filled AlarmEncosure. The fields are read in a fixed order: a 7-byte GBK device id, then an
 * alarm sign made of a 7-byte id, a 6-byte BCD time, and serial number, count and reserve bytes.
 * After that come a 32-byte alarm number, a type byte, an attachment count byte and that many
 * attachment entries.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.adas.AlarmSign;
import com.zw.common.domain.t808.streamingmedia.AlarmEncosure;
import com.zw.common.domain.t808.streamingmedia.Encosure;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class DeAlarmEncosure extends AbstractDeCodeBody {

	AlarmEncosure alarmEncosure = new AlarmEncosure();
	
	public DeAlarmEncosure(ByteBuf in) {
		
		String vin = CoderUtil.getGBKString(in, 7);
		alarmEncosure.setDeviceId(vin);
		
		AlarmSign alarmSign = new AlarmSign();
		
		String adasId = CoderUtil.getGBKString(in,7);
		alarmSign.setId(adasId);
		
		String time = CoderUtil.getBCDDate(in, 6);
		alarmSign.setTime(time);
		
		Integer serialNumber = CoderUtil.getByte(in);
		alarmSign.setSerialNumber(serialNumber);
		
		Integer count = CoderUtil.getByte(in);
		alarmSign.setCount(count);
		Integer reserve = CoderUtil.getByte(in);
		alarmSign.setReserve(reserve);
		
		// The identification number joins the five alarm sign values as text with no separators.
		// For example, id "ABC", time T, serial 1, count 2 and reserve 0 give "ABC" + T + "120".
		StringBuilder sb = new StringBuilder();
		sb.append(alarmSign.getId());
		sb.append(alarmSign.getTime());
		sb.append(alarmSign.getSerialNumber());
		sb.append(alarmSign.getCount());
		sb.append(alarmSign.getReserve());
		
		alarmEncosure.setIdentificationNo(sb.toString());
		
		alarmEncosure.setAlarmSign(alarmSign);
		
		
		
		String alarmNumber = CoderUtil.getGBKString(in, 32);
		alarmEncosure.setAlarmNumber(alarmNumber);
		
		Integer type = CoderUtil.getByte(in);
		alarmEncosure.setType(type);
		
		Integer encosureSize = CoderUtil.getByte(in);
		alarmEncosure.setEncosureSize(encosureSize);
		
		List<Encosure> encosures = new ArrayList<>();
		// The loop runs as many times as the single count byte says. Inside each entry, the name
		// length byte must be read first because it sets how many bytes the GBK name takes, and
		// the 4-byte size follows the name.
		for(int i = 0; i < alarmEncosure.getEncosureSize(); i ++) {
			Encosure encosure = new Encosure();
			Integer fileNameLen = CoderUtil.getByte(in);
			encosure.setFileNameLen(fileNameLen);
			
			String fileName = CoderUtil.getGBKString(in, encosure.getFileNameLen());
			encosure.setFileName(fileName);
			
			Integer fileSize = CoderUtil.getInt(in);
			encosure.setFileSize(fileSize);
			
			encosures.add(encosure);
		}
		
		alarmEncosure.setEncosures(encosures);
		
	}

	@Override
	public T808MsgBody getBody() {
		return alarmEncosure;
	}

}
