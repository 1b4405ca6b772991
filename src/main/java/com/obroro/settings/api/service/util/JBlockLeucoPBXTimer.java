package com.obroro.settings.api.service.util;

import com.obroro.settings.api.service.impl.JLeucoPbxServiceImpl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe que implementa a task
 * do timeout de bloqueio do LeucoPBX
 * 
 */
public class JBlockLeucoPBXTimer implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(JBlockLeucoPBXTimer.class);
	
	private ScheduledExecutorService scheduler = null;
	
	/**
	 * Created on first call; every later call returns that same timer.
	 */
	private static JBlockLeucoPBXTimer instance;
	
	/**
	 * Retorna a instancia do timer.
	 * 
	 * @return instancia do timer
	 */
	public static synchronized JBlockLeucoPBXTimer getInstance() {
		
		if (instance == null) {
			instance = new JBlockLeucoPBXTimer();
		}
		
		return instance;
		
	}

	/**
	 * Inicia o timer de bloqueio do leuco, para timeout em millisToBlockLeucoPBX ms
	 * 
	 * @param millisToBlockLeucoPBX millisToBlockLeucoPBX
	 */
	public synchronized void start(long millisToBlockLeucoPBX) {
		// Cancels any pending countdown first, so only one block is ever scheduled and calling
		// start again restarts the delay.
		this.stop();
		
		System.out.println("Iniciando timer de " + millisToBlockLeucoPBX + "ms para bloqueio do LeucoPBX");

		ThreadFactory customThreadfactory = new JThreadFactoryBuilder()
		                            .setNamePrefix("thread_block_leucopbx_timer")
		                            .build();

		// A new scheduler on each start, because stop shuts the old one down and it cannot take
		// new tasks.
		scheduler = Executors.newScheduledThreadPool(1, customThreadfactory);

		// Runs this object once, after the given delay.
		scheduler.schedule(this, millisToBlockLeucoPBX, TimeUnit.MILLISECONDS);
	}

	/**
	 * Para o timer se estiver em execucao.
	 */
	public synchronized void stop() {
		if (scheduler != null) {
			System.out.println("Encerrando timer de bloqueio do LeucoPBX");
			// Drops the pending block and interrupts it if it is running.
			scheduler.shutdownNow();
		}
	}

	@Override
	public void run() {
		// Runs on the scheduler thread when the delay ends.
		new JLeucoPbxServiceImpl().disableRoute("auto-block");
	}

}
