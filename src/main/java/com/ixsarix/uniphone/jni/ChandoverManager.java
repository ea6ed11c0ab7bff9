/*
 * Notifies a handover server over UDP. Each message is "handover" or "heartbeat", a space and the
 * SIP user id, sent as datagrams to the host and port set through setHandoverServer. While
 * enabled, heartbeats go out once per second from a self-reposting handler runnable. A handover
 * sends a burst of six datagrams 200 ms apart and then stops the heartbeat. Readiness depends only
 * on the VCC settings in Csettings, and server and user id are read at send time.
 */
package com.ixsarix.uniphone.jni;

import android.os.Handler;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.CcallId;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ChandoverManager
{
	private static final String LOG_TAG = "ChandoverManager";
	/**
	 * Bound to the Looper of the thread that first initialises this class, so each heartbeat send
	 * runs on that thread.
	 */
	private static final Handler s_Handler = new Handler();
	private static final String HANDOVER_MESSAGE = "handover";
	private static final String HEARTBEAT_MESSAGE = "heartbeat";
	private static final int HANDOVER_MESSAGES_COUNT = 6;
	private static final int HEARTBEAT_MESSAGES_COUNT = 1;
	private static final int HEARTBEAT_INTERVAL = 1000;
	private static final int MESSAGE_RESEND_INTERVAL = 200;
	private static int s_nHandoverServerPort;
	private static String s_sHandoverServerHost;
	private static String s_sUserId;
	/**
	 * Sends one heartbeat, then reposts itself; only removeCallbacks, from enableHeartbeat or a
	 * handover, stops the chain.
	 */
	private static final Runnable s_sendHeartBeat = new Runnable()
	{
		@Override
		public void run()
		{
			ChandoverManager.sendHandoverCommand(true);
			s_Handler.postDelayed(s_sendHeartBeat, HEARTBEAT_INTERVAL);
		}
	};

	public static void enableHeartbeat(boolean bEnable)
	{
		UniPhoneLog.d(LOG_TAG, "enableHeartbeat " + bEnable);
		if (bEnable) 
		{
			// Each enable posts another chain, so enabling twice sends two heartbeats per second;
			// disabling removes every pending post of the runnable.
			s_Handler.post(s_sendHeartBeat);
		}
		else
		{
			s_Handler.removeCallbacks(s_sendHeartBeat);
		}
	}

	public static void initiateHandover()
	{
		UniPhoneLog.d(LOG_TAG, "initiateHandover");
		if (isReady()) 
		{
			sendHandoverCommand(false);
		}
		else
		{
			UniPhoneLog.e(LOG_TAG, "initiateHandover failed, since handover manager is not ready");
		}
	}

	public static boolean isHandoverPossible(CcallId aCcallId)
	{
		UniPhoneLog.d(LOG_TAG, "isHandoverPossible");
		return isReady();
	}

	private static boolean isReady()
	{
		UniPhoneLog.d(LOG_TAG, "isReady");
		// Ready only when VCC is enabled and its type is 0; isHandoverPossible answers with this
		// check alone, without looking at the call id.
		return Csettings.isVccEnabled() && (Csettings.getVccType() == 0);
	}

	public static native void onHandoverIsPossible(boolean bIsPossible);

	public static void sendHandoverCommand(boolean bHeartbeat)
	{
		if (bHeartbeat)
		{
			UniPhoneLog.v(LOG_TAG, "send heartbeat message to server");
			sendMessageToHandoverServer(HEARTBEAT_MESSAGE, HEARTBEAT_MESSAGES_COUNT);
		}
		else
		{
			UniPhoneLog.d(LOG_TAG, "send handover message to server");
			sendMessageToHandoverServer(HANDOVER_MESSAGE, HANDOVER_MESSAGES_COUNT);
			// A handover also stops the heartbeat loop.
			enableHeartbeat(false);
		}
	}

	/**
	 * Opens a new socket per call and closes it in finally; every failure is logged, never thrown.
	 * With a burst of 6, the calling thread sleeps 5 × 200 ms = 1000 ms in total.
	 */
	private static void sendMessageToHandoverServer(String sMessage, int nBurstCount)
	{
		String sCommand = sMessage + " " + s_sUserId;
		int nCommandLen = sCommand.length();
		byte buf[] = sCommand.getBytes();
		InetAddress aInetAddress; 

		UniPhoneLog.d(LOG_TAG, "sendMessageToHandoverServer: " + sCommand + " Burst count: " + nBurstCount);
		try
		{
			// A host still null because setHandoverServer was never called resolves to the
			// loopback address, as InetAddress.getByName does for null.
			aInetAddress = InetAddress.getByName(s_sHandoverServerHost);
			InetSocketAddress aAddr = new InetSocketAddress(aInetAddress, s_nHandoverServerPort);
			try
			{
				DatagramSocket aSocket = new DatagramSocket();
				try
				{
					DatagramPacket aDataPacket = new DatagramPacket(buf, nCommandLen, aAddr);
					int i;
					for (i = 0; i < nBurstCount; i++) 
					{
						try
						{
							// The first datagram goes out immediately; an interrupted sleep is
							// logged and the send still happens.
							if (i != 0)
							{
								Thread.sleep(MESSAGE_RESEND_INTERVAL);
							}
						}
						catch (InterruptedException e)
						{
							UniPhoneLog.d(LOG_TAG, "sendMessageToHandoverServer sleep interrupted");
						}
						aSocket.send(aDataPacket);
					}
				}
				catch (IOException e)
				{
					UniPhoneLog.e(LOG_TAG, "sendMessageToHandoverServer socket IO exception: " + e.toString());
				}
				finally
				{
					aSocket.close();
				}
			}
			catch (SocketException e)
			{
				UniPhoneLog.e(LOG_TAG, "sendMessageToHandoverServer socket exception: " + e.toString());
			}
		}
		catch (UnknownHostException e)
		{
			UniPhoneLog.e(LOG_TAG, "sendMessageToHandoverServer unknown host exception: " + e.toString());
		}
	}

	/**
	 * Only logs; the number is not stored.
	 */
	public static void setCellPhoneNumber(String aPhoneNumber)
	{
		UniPhoneLog.d(LOG_TAG, "setCellPhoneNumber " + aPhoneNumber);
	}

	public static void setHandoverServer(String sHostName, int nPort)
	{
		UniPhoneLog.d(LOG_TAG, "setHandoverServer host: " + sHostName + " port: " + nPort);
		s_sHandoverServerHost = sHostName;
		s_nHandoverServerPort = nPort;
	}

	public static void setSipUserId(String sUserId)
	{
		UniPhoneLog.d(LOG_TAG, "setSipUserId " + sUserId);
		s_sUserId = sUserId;
	}
}
