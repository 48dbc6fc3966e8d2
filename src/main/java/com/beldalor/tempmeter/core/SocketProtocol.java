package com.beldalor.tempmeter.core;

import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.beldalor.tempmeter.evt.SocketEvent;
import com.beldalor.tempmeter.info.SendMessageInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Vector;

public class SocketProtocol implements IProtocol
{
	@SuppressWarnings("unused")
	private static final String TAG = "SocketProtocol";
	
	private Socket socket	= null;
	private DataInputStream is_conn = null;
	private DataOutputStream os_conn = null;
	public boolean isAlive = false;
	
	private SocketReadWorker _readRunner = null;
	private Thread _readRunnerThread = null;
	
	private SocketWriteWorker _writeRunner = null;
	private Thread _writeRunnerThread = null;
	
	private MessageFetchWorker _worker = null;
	private Thread _workerThread = null;
	
	private final Vector<SendMessageInfo> _infos = new Vector<SendMessageInfo>();
	
	private ArrayList<String> MessageList = new ArrayList<String>();
	
	public SocketProtocol(String ipAddress, int portNumber) throws Exception
	{
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(ipAddress, portNumber), 10000);
		}catch(Exception e){
			socket = null;
			isAlive = false;
			e.printStackTrace();
			
			throw new Exception("Socket could not connect to " + ipAddress + ":" + portNumber);
		}
	}
	
	@Override
	public void start()
	{
		if(socket != null)
		{
			try
			{
				is_conn = new DataInputStream(socket.getInputStream());
				os_conn = new DataOutputStream(socket.getOutputStream());
				socket.setSoTimeout(3000);
				
				_worker = new MessageFetchWorker();
				_workerThread = new Thread(_worker);
				_workerThread.start();
				
				_readRunner = new SocketReadWorker();
				_readRunnerThread = new Thread(_readRunner);
				_readRunnerThread.start();
				
				_writeRunner = new SocketWriteWorker();
				_writeRunnerThread = new Thread(_writeRunner);
				_writeRunnerThread.start();
				
				isAlive = true;
				
			}catch(Exception e){
				is_conn = null;
				os_conn = null;
				isAlive = false;
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void stop()
	{
		if(_worker != null)
		{
			_worker.stopWorker();
			_worker = null;
		}
		if(_readRunner != null)
		{
			_readRunner.stopRunner();
			_readRunner = null;
		}
		if(_writeRunner != null)
		{
			_writeRunner.stopRunner();
			_writeRunner = null;
		}
		
		try
		{
			if(is_conn != null) is_conn.close();
			if(os_conn != null) os_conn.close();
			socket.close();
		}catch(Exception e) {}
		
		isAlive = false;
	}
	
	public synchronized void sendMessage(IEventDispatcher listener, String command, String message)
	{
		SendMessageInfo smi = new SendMessageInfo();
		smi.command = command;
		smi.responder = listener;
		smi.original = message;
		if(command.equals("AMI"))
		{
			smi.message = "\u0002" + "01" + command + sumHex("01" + command) + "\r\n";
		}else{
			String[] splits = message.split(",");
			smi.message = "01" + command +"," + splits.length + "," + message;
			smi.message = "\u0002" + smi.message + sumHex(smi.message) + "\r\n";
		}
		smi.appendTime = System.currentTimeMillis();
		_infos.add(smi);
	}
	
	private String sumHex(String val)
	{
		int sum = 0;
		for(int i=0; i<val.length(); i++){
			sum += val.charAt(i);
		}
		return byteToHex((byte)(sum & 0xFF));
	}
	
	private String byteToHex(byte b)
	{
		int data =  b & 0xFF;
		
		int hb = (data & 0xF0) >> 4;
		int lb = (data & 0x0F);
		
		return toHex(hb) + toHex(lb);
	}
	
	private String toHex(int intVal)
	{
		int d = intVal & 0xFF;
	
		return (d < 10) ? Integer.toString(d) : (d == 10) ? "A" : (d == 11) ? "B" : (d == 12) ? "C" : (d == 13) ? "D" : (d == 14) ? "E" : "F";
	}
	
	
	
	private class MessageFetchWorker implements Runnable
	{
		private volatile boolean bContinue = true;
		private SendMessageInfo _current = null;
		
		private volatile boolean isProcessing = false;
		private boolean isWaiting = false;
		
		public MessageFetchWorker() {}
		
		public void stopWorker()
		{
			bContinue = false;
		}
		
		public SendMessageInfo getCurrent()
		{
			return _current;
		}

		public void waitWorker()
		{
			isWaiting = true;
		}
		
		public void wakeUp()
		{
			isWaiting = false;
		}
		
		public void proceedNext() 
		{
			isProcessing = false;
		}
		
		@Override
		public void run()
		{
			while(bContinue)
			{
				if(isWaiting)
				{
					try{ Thread.sleep(20); }catch(InterruptedException ie) {}
					if(_current != null)
					{
						_current.retryCount = 0;
						_current.processedTime = System.currentTimeMillis();						
					}
					
					continue;
				}

				if(isProcessing)
				{
					try{ Thread.sleep(20); }catch(InterruptedException ie) {}
					if(_current != null)
					{
						// give up waiting for a response after 2 seconds
						if(System.currentTimeMillis() - _current.processedTime > 2000)
						{
							isProcessing = false;
						}
					}
					
					continue;
				}
				
				//queue에서 가장 오래된 것을 가져옴. 
				if(_infos.size() > 0)
				{
					_current = _infos.remove(0);
					_current.processedTime = System.currentTimeMillis();
					isProcessing = true;
					
					if(!_writeRunner.sendMessage(_current.message))
					{
						isProcessing = false;
						System.out.println("break fetch bcuz write error.");
						break;
					}
				}
				
				try{ Thread.sleep(20); }catch(InterruptedException ie) {}
			}
			
			if(bContinue && !isProcessing)
			{
				SocketEvent sevt = new SocketEvent(SocketEvent.SOCKET_NOT_VALID, _current.responder, "onSocketInvalid", _current);
				if(_current.responder != null) _current.responder.dispatchEvent(sevt);
				stop();
			}
		}
	}
	
	
	private class SocketWriteWorker implements Runnable
	{
		private volatile boolean bContinue = true;
		
		public SocketWriteWorker() {}
		
		public boolean sendMessage(String message)
		{
			boolean res = false;
			
			try
			{
				os_conn.write(message.getBytes());
				os_conn.flush();				
				res = true;
			}catch(IOException ie){
				ie.printStackTrace();
				System.out.println("Write socket has error. [" + ie.getMessage() + "]");
				stopRunner();
				res = false;
			}
			
			return res;
		}
		public void stopRunner()
		{
			bContinue = false;
		}

		@Override
		public void run()
		{
			while(bContinue)
			{

				try{ Thread.sleep(20); }catch(InterruptedException ie) {}
			}
		}
	}
	
	private class SocketReadWorker implements Runnable
	{
		private final int BUFFER_SIZE = 2048;
		private int remainLen = 0;
		
		private volatile boolean bContinue = true;
		
		public SocketReadWorker() {}
		
		private String _parseMessage(byte[] buffer)
		{
			String result = "";
			int index = 0;
			
			int state = 0;
			
			while(!(remainLen - index == 0 && state != 2))
			{
				if(state == 0)	// findStart
				{
					if(buffer[index] == 0x02)
					{
						index++;
						state = 1;
					}
					else
					{
						throw new RuntimeException("Illegal packet format.");
					}
				}
				else if(state == 1)	// getValue
				{
					if(buffer[index] == '\n')
					{
						state = 2;
						index++;
					}
					else
					{
						result += (char)buffer[index++];
					}
				}
				else if(state == 2)	// clear
				{
					byte[] tempBuf = new byte[4096];
					int i,j;
					
					// 복사
					for(j=0, i=index; i<remainLen; i++, j++)
					{
						tempBuf[j] = buffer[i];
					}
					
					// buffer clear
					for(i=0; i<4096; i++)
					{
						buffer[i] = 0;
					}
					
					// move
					for(i=0; i<remainLen-index; i++)
					{
						buffer[i] = tempBuf[i];
					}
					
					remainLen = remainLen - index;
					
					result = result.replaceAll("\r", "");
					result = result.replaceAll("\n", "");
					
					return result;
				}else{
					throw new RuntimeException("Illegal state.");
				}
			}
			
			return "";
		}
		
		public void stopRunner()
		{
			bContinue = false;
		}
		
		@Override
		public void run()
		{
			byte[] readBuf = new byte[BUFFER_SIZE];
			byte[] remainBuf = new byte[4096]; 
			
			while(bContinue)
			{
				try
				{
					int readLen = is_conn.read(readBuf);
					// -1: the device closed the connection, which is a lost link like a read error.
					if(readLen < 0) throw new IOException("Connection closed by the device.");
					for(int i=0; i<readLen; i++)
					{
						remainBuf[remainLen+i] = readBuf[i];
					}
					remainLen += readLen;
	
					String parsed = "";
					
					try
					{
						parsed = _parseMessage(remainBuf);
					}catch(RuntimeException re){
						remainLen = 0;
						if(_worker != null) _worker.proceedNext();
						continue;
					}

					
					while(parsed.length() > 0 && _worker != null && _worker.getCurrent() != null)
					{
						
						SendMessageInfo smi = _worker.getCurrent();
						smi.respondTime = System.currentTimeMillis();
						smi.elapsedTime = (int)(smi.respondTime - smi.processedTime);
						smi.response = parsed;
						
						if(smi.responder != null)
						{
							SocketEvent bevt = new SocketEvent(SocketEvent.SOCKET_DATA, smi.responder, smi);
							smi.responder.dispatchEvent(bevt);
						}
						
						Thread.sleep(20);
						
						try
						{
							parsed = _parseMessage(remainBuf);
						}catch(RuntimeException re){
							remainLen = 0;
							break;
						}
					}

					if(_worker != null) _worker.proceedNext();
				}catch(Exception e){
					// Read once: stop() on another thread may clear _worker meanwhile.
					MessageFetchWorker worker = _worker;
					// A read timeout while no request waits for its answer is an idle link, not a lost one.
					if(e instanceof SocketTimeoutException && worker != null && !worker.isProcessing) continue;
					e.printStackTrace();
					System.out.println("Read socket has error. [" + e.getMessage() + "]");
					if(worker != null && worker.getCurrent() != null && worker.getCurrent().responder != null)
					{
						SocketEvent sevt = new SocketEvent(SocketEvent.SOCKET_NOT_VALID, worker.getCurrent().responder, "onSocketInvalid", worker.getCurrent());
						worker.getCurrent().responder.dispatchEvent(sevt);
					}
					stop();
					
				}
			}
		}
	}
}
