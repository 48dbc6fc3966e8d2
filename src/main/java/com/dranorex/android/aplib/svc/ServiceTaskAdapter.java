/*
 * Runs one HTTP request through the task instance from Constants instead of an AsyncTask. execute
 * calls onPreExecute on the caller's thread, then hands over a GlobalTaskRec naming doInBackground
 * on this object. doInBackground sends the request with the shared HTTP client and builds the
 * result. It then calls onPostExecute itself, which records the outcome, runs postExecute,
 * dispatches COMPLETE to the listener registered in the constructor and removes that handler. On
 * failure a synthetic error response is still turned into a result.
 */
package com.dranorex.android.aplib.svc;

import android.content.Context;

import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.dialog.InfiniteProgress;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.info.GlobalTaskRec;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.info.ResponseInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.IService;
import com.dranorex.android.aplib.itf.IServiceResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONValue;

public abstract class ServiceTaskAdapter implements IService {

	protected Context _parent = null;
	protected IEventDispatcher _parentDispatcher = null;
	protected IEventDispatcher _listener = null;
	protected Map<String, String> _params = null;
	protected ResponseInfo _responseInfo = null;

	protected boolean finished = false;
	protected boolean success = false;
	protected String errorMessage = "";
	protected IServiceResult serviceResult = null;
	protected String targetURL = "";
	protected boolean useInfiniteProgress = true;
	protected boolean isPostMethod = true;
	protected List<NameValuePair> lparams = null;
	private HandlerInfo _responseHandle = null;

	private InfiniteProgress progress = null;
	private GlobalTaskRec taskRecord = null;

	/**
	 * initiator must also be a Context, as the progress dialog is built from it. The COMPLETE
	 * handler is registered here and removed after the single dispatch in onPostExecute.
	 */
	public ServiceTaskAdapter (IEventDispatcher initiator, Map<String, String> params, IEventDispatcher caller) {
		super();
		_parent = (Context)initiator;
		_parentDispatcher = initiator;
		_params = params;
		_listener = caller;
		_responseInfo = new ResponseInfo(_listener, "onServiceResponse", IService.class);
		_responseHandle = _responseInfo.target.addEventListener(Event.COMPLETE, _responseInfo.target, _responseInfo.methodName, IService.class);
	}

	public ServiceTaskAdapter (IEventDispatcher parent, Map<String,String> params) {
		this(parent, params, parent);
	}

	protected void onPreExecute() {
		preExecute();
		// The dialog exists only when useInfiniteProgress is set at this point, which is why
		// setProgressMessage checks progress for null.
		if (useInfiniteProgress) {
			progress = new InfiniteProgress(_parent);
			progress.showDlg();
		}
	}

	protected void onPostExecute(Boolean result) {
		finished = true;
		success = result.booleanValue();
		if (useInfiniteProgress) progress.hideDlg();
		// postExecute runs before dispatch so subclass state is final when the listener reads the
		// result.
		postExecute();
		if (_responseInfo != null) {
			Event evt = new Event(Event.COMPLETE, _responseInfo.target, _responseInfo.methodName, this);
			_responseInfo.target.dispatchEvent(evt);
			_responseInfo.target.removeEventListener(Event.COMPLETE, _responseHandle);
			_responseHandle = null;
		}
	}

	protected void setProgressMessage(String message) {
		if (progress != null) progress.setMessage(message);
	}

	public boolean isFinished() {return finished;}
	public boolean isSuccess() {return success;}
	@SuppressWarnings("unchecked")
	public <R extends IServiceResult> R getResult() {
		return (R)serviceResult;
	}

	public ResponseInfo getResponseInfo() {return _responseInfo;}

	/**
	 * Each _params entry becomes one form pair; _params must not be null.
	 */
	protected void fillServiceParams() {
		lparams = new ArrayList<NameValuePair>();
		Set<String> keys = _params.keySet();
		for (String key : keys) {
			lparams.add(new BasicNameValuePair(key, _params.get(key)));
		}
	}

	protected abstract void setTargetURL();
	protected abstract void preExecute();
	protected abstract void postExecute();
	protected abstract IServiceResult createServiceResult(String jsonData);	

	public void doInBackground() {
		setTargetURL();
		fillServiceParams();

		// The client comes from Constants and is shared, so it is not shut down here.
		HttpClient client = Constants.getConstants().getHttpClient();
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(lparams, "UTF-8");
			HttpUriRequest request = null;
			// Only POST carries the form parameters. A GET request is sent to targetURL alone, and
			// the built entity is left unused.
			if (isPostMethod) {
				request = new HttpPost(targetURL);
				((HttpPost)request).setEntity(ent);
			} else {
				request = new HttpGet(targetURL);
			}
			HttpResponse resp = client.execute(request);
			HttpEntity entity = resp.getEntity();
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			serviceResult = createServiceResult(sb.toString());
			// On success onPostExecute(true) runs, and the method returns before the
			// onPostExecute(false) below.
			onPostExecute(true);
			return;
		} catch (SocketTimeoutException ex) {
			// This catch must come before the general one, since SocketTimeoutException is also an
			// Exception. It builds a HEADER with isError "E" and a fixed message, so the result
			// reports an error through the normal result interface.
			String jsonStr = "{"
					+ "\"HEADER\":{"
						+ "\"isError\":\"E\""
						+ ",\"message\":\"서버 연결에 실패했습니다.\""
					+ "},"
					+ "\"BODY\":{}"
					+ "}";
			errorMessage = "Socket Time out";
			serviceResult = createServiceResult(jsonStr);
		} catch (Exception ex) {
			// Failure here still yields a non-null result, so listeners can show getMessage when
			// isSuccess is false.
			errorMessage = ex.getMessage();
			// The exception message is escaped, so quotes or backslashes in it keep the JSON valid.
			String jsonStr = "{"
					+ "\"HEADER\":{"
						+ "\"isError\":\"E\""
						+ ",\"message\":\"서버 연결에 실패했습니다.[" + JSONValue.escape(errorMessage) + "]\""
					+ "},"
					+ "\"BODY\":{}"
					+ "}";
			serviceResult = createServiceResult(jsonStr);
		}
		 // Reached only from the two catch blocks.
		 onPostExecute(false);
	}

	/**
	 * onPreExecute runs on the calling thread before the task is handed over, so the dialog shows
	 * before doInBackground can start.
	 */
	public void execute() {
		onPreExecute();
		taskRecord = new GlobalTaskRec(this, "doInBackground");
		// This adapter is no IEventDispatcher, so the initiator takes the task's completion.
		taskRecord.setResolver(_parentDispatcher);
		Constants.getConstants().getTaskInstance().addTask(taskRecord);
	}

	public Map<String, String> getParameters() {
		return _params;
	}

	public boolean isUseInfiniteProgress() {
		return useInfiniteProgress;
	}

	public void setUseInfiniteProgress(boolean useInfiniteProgress) {
		this.useInfiniteProgress = useInfiniteProgress;
	}
}
