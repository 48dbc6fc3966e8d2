/*
 * Subclasses set targetURL, supply the pre and post callbacks and turn the response text into an
 * IServiceResult. The base class registers the listener's handler at construction, then shows a
 * progress dialog before the request and posts the form-encoded parameters on the background
 * thread. Back on the main thread it records the outcome, runs postExecute, dispatches the
 * completion and unregisters the handler. AsyncTask itself allows only one execution per instance.
 */
package com.dranorex.android.aplib.svc;

import android.content.Context;
import android.os.AsyncTask;

import com.dranorex.android.aplib.dialog.InfiniteProgress;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.info.HandlerInfo;
import com.dranorex.android.aplib.info.ResponseInfo;
import com.dranorex.android.aplib.itf.IEventDispatcher;
import com.dranorex.android.aplib.itf.IService;
import com.dranorex.android.aplib.itf.IServiceResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs one HTTP POST on an AsyncTask. The listener's onServiceResponse(IService) gets
 * Event.COMPLETE when it ends.
 */
public abstract class ServiceAdapter extends AsyncTask <Void, Integer, Boolean> implements IService {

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
	protected String serviceName = "";
	protected boolean useInfiniteProgress = true;
	protected List<NameValuePair> lparams = null;
	private HandlerInfo _responseHandle = null;

	private InfiniteProgress progress = null;

	/**
	 * initiator must also be a Context, since it is cast to one for the progress dialog. The
	 * listener is registered for Event.COMPLETE here, so the handler exists before any result is
	 * dispatched.
	 */
	public ServiceAdapter (IEventDispatcher initiator, Map<String, String> params, IEventDispatcher caller) {
		super();
		_parent = (Context)initiator;
		_parentDispatcher = initiator;
		_params = params;
		_listener = caller;
		_responseInfo = new ResponseInfo(_listener, "onServiceResponse", IService.class);
		_responseHandle = _responseInfo.target.addEventListener(Event.COMPLETE, _responseInfo.target, _responseInfo.methodName, IService.class);
	}
	
	/**
	 * Uses the initiator as the listener too.
	 */
	public ServiceAdapter (IEventDispatcher parent, Map<String,String> params) {
		this(parent, params, parent);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created before preExecute so setProgressMessage works there, and it is
		// shown only afterwards, so preExecute can still turn useInfiniteProgress off.
		progress = new InfiniteProgress(_parent);
		preExecute();
		if (useInfiniteProgress) progress.showDlg();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		finished = true;
		success = result.booleanValue();
		if (useInfiniteProgress) progress.hideDlg();
		// postExecute runs before the event so a subclass can finish its state before the listener
		// reads getResult. The handler is removed only after dispatch, so it is still registered
		// when the event fires.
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
	 * Copies every _params entry into a name-value pair for the form body. _params must not be
	 * null, and pair order follows the map's iteration order.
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
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// setTargetURL runs first because the request is built from targetURL right after.
		setTargetURL();
		fillServiceParams();
		
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(targetURL);
		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(lparams, "UTF-8");
			post.setEntity(ent);
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			StringBuilder sb = new StringBuilder();
			// readLine drops line breaks, so a body "a\nb" reaches createServiceResult as "ab".
			// The reader uses the platform default charset.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			serviceResult = createServiceResult(sb.toString());
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any failure the message is kept, no result is set and false is returned, so
			// listeners see isSuccess false and a null getResult.
			errorMessage = ex.getMessage();
			serviceResult = null;
			return false;
		} finally {
			// The client is made for this one call, so its connections are released here.
			client.getConnectionManager().shutdown();
		}
	}
	
	public Map<String, String> getParameters() {
		return _params;
	}
}
