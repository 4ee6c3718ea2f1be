/*
 * Finds a server on the local network by UDP broadcast, then checks it over HTTP, inside one
 * background task. doInBackground starts a receiver thread on RECEIVE_PORT, broadcasts probes to
 * SEND_PORT, and joins the receiver. A valid reply yields the sender's IP, which becomes a base
 * URL only if an HTTP probe gets a response. The threads share ip and the volatile isReceived
 * flag.
 */
package com.talvonor.market.http;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import net.tsz.afinal.core.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LanServer extends AsyncTask<Object, Object, Object> {
	/**
	 * Progress codes sent through publishProgress and turned into listener calls by
	 * onProgressUpdate.
	 */
	private static final int START = 1;
	private static final int FAILURE = 2;
	private static final int SUCCESS = 3;
		
	/**
	 * One receive() waits at most this many ms, about the span of five sends 200 ms apart.
	 */
	private static final int RECEIVE_TIMEOUT = 1000;
	
	private static final int RECEIVE_PORT = 61233;
	private static final int SEND_PORT = 61234;
	
	private static final int SEND_NUM = 5;
	private static final int SEND_SLEEP_TIME = 200;
	
	private String url = null;
	private String ip = null;
	/**
	 * Written by the receiver thread and polled by the send loop; volatile makes the change
	 * visible so broadcasting stops early.
	 */
	private volatile boolean isReceived = false;
	private LanServerListener mLanServerListener;
	
	/**
	 * The listener is stored before execute because onProgressUpdate dereferences it; the string
	 * argument is ignored by doInBackground.
	 */
	public void detectLanServer(LanServerListener lanServerListener) {
		mLanServerListener = lanServerListener;

		execute("");
	}
	
	private Thread receive() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

            	LanServer.echo("receive Thread begin-------------------------");
            	DatagramSocket datagramSocketOfReceive = null;
        		try {     
	    		    //定义用来接收数据的 DatagramSocket，绑定端口为RECEIVE_PORT
        			datagramSocketOfReceive = new DatagramSocket(RECEIVE_PORT); 
        			// Only one packet is awaited; on timeout the exception is caught below and ip
        			// stays null.
        			datagramSocketOfReceive.setSoTimeout(RECEIVE_TIMEOUT);  
        			
        			//定义用来接收数据的 DatagramPacket
        			byte[] buffer = new byte[5000];
        			DatagramPacket inPacket = new DatagramPacket(buffer, buffer.length);

		            //使用receive(packet)方法接收来自Server的数据包
        			LanServer.echo("Receive begin-------------------------");  		            
        			datagramSocketOfReceive.receive(inPacket);
        			LanServer.echo("Receive end-------------------------");
		            
        			
        			// Uses the received length, not the 5000-byte buffer, and the text must match
        			// the expected reply exactly.
        			String s = new String(buffer, 0, inPacket.getLength());
        			LanServer.echo("Receive content " + s);
		            //验证响应内容是否合法
        			if (s.equals("I'm here BOSS!")) {
	        			//获取Server响应IP
			            String socketAddress = inPacket.getSocketAddress().toString();
			            //将响应IP,字符/后内容赋给ip
			            ip = socketAddress.split(":")[0].split("/")[1];
			            isReceived = true;	        				        				        			
		        	}

				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();				
				}
				// Runs whether or not receive succeeded, so the port is freed before join returns.
				if (datagramSocketOfReceive != null) {//关闭接收数据的datagramSocketOfReceive
					datagramSocketOfReceive.close();
				}
				LanServer.echo("receive Thread end-------------------------");
            }
        });
        t.start();  
        return t;
	}
	
	private void send() {

        LanServer.echo("send begin-------------------------");
        DatagramSocket datagramSocketOfSend = null;
        int sendCount = 0;
        try {  
            //定义用来发送数据的DatagramSocket实例对象              	
			datagramSocketOfSend = new DatagramSocket();  			

            // Stops once a reply is seen or SEND_NUM probes have gone out; sendCount rises even
            // after a failed send.
            while(!isReceived) {
            	if (sendCount >= SEND_NUM) {
            		break;
            	}
				try {
			        //定义要发送的数据    
			        byte[] data = "asda".getBytes();    
			        //定义广播地址   
			        InetAddress broadcastAddr = InetAddress.getByName(System.getProperty("lan.broadcast", "255.255.255.255"));   
			        //将数据广播到Server的SEND_PORT端口上    
			        DatagramPacket dataPacket = new DatagramPacket(data, data.length, broadcastAddr, SEND_PORT);
					datagramSocketOfSend.send(dataPacket);
			        Thread.sleep(SEND_SLEEP_TIME);	
			        LanServer.echo("send " + sendCount);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            sendCount ++;
            }

			
		} catch (SocketException e) {
			e.printStackTrace();
		}		
		if (datagramSocketOfSend != null) {//关闭发送数据的Socket
			datagramSocketOfSend.close();   
		}
        LanServer.echo("send end-------------------------");
	}
	
	/**
	 * True for any response to the video.json GET, whatever its status; refusal or a 2-second
	 * timeout gives false.
	 */
	private boolean isConnected(String url) {
		boolean flag = false;
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 2000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(url + "/ttlight/xml/video.json");

		HttpResponse httpresponse = null;
		try {
			httpresponse = httpClient.execute(httpget);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (httpresponse != null) {
			flag = true;
		}
		httpClient.getConnectionManager().shutdown();
		return flag;
	}
	
	public static void echo(String msg) {
	}
	@Override
	protected Object doInBackground(Object... params) {
		// Clears results of an earlier run so stale values cannot be reported.
		url = null;
		ip = null;
		isReceived = false;
		publishProgress(START);
		// Started before send() so replies arriving during the broadcasts can be caught.
		Thread receiver = receive();
		send();
		try {//等待接收线程结束，它的结果才可读
			// join ensures the receive attempt is over and its write to ip is visible here.
			receiver.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (ip != null) {
			url = "http://" + ip + ":8899";
			if (!isConnected(url)) {	
				url = null;
			}
		}
		if (url != null) {
			publishProgress(SUCCESS);
		} else {
			publishProgress(FAILURE);
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		// values[0] is one of the Integer codes published above; for SUCCESS, url was set before
		// that code was published.
		switch ((Integer) values[0]) {
		case START:
			mLanServerListener.onLanStart();
			break;
		case FAILURE:
			mLanServerListener.onLanFailure();
			break;
		case SUCCESS:
			mLanServerListener.onLanSuccess(url);
			break;
		default:
			break;
		}
		super.onProgressUpdate(values);
	}
}
