/*
 * Receives the outcome of a network request: a BaseBean on success or an ErrorBean on failure.
 */
package com.welvivio.network;

import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;

public interface ResponseCallback {
	
	public void onSuccess(BaseBean data);

	public void onError(ErrorBean error);

}
