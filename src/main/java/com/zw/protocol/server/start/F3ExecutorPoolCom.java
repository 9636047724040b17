/*
 * Spring component holding one F3ExecutorPool, so every bean that injects it shares the same pool.
 */
package com.zw.protocol.server.start;

import com.zw.common.executor.F3ExecutorPool;

import org.springframework.stereotype.Component;

@Component
public class F3ExecutorPoolCom {

	private F3ExecutorPool f3ExecutorPool = new F3ExecutorPool();

	public F3ExecutorPool getF3ExecutorPool() {
		return f3ExecutorPool;
	}
}
