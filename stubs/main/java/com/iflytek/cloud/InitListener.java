// Stand-in for the closed iFlytek speech SDK (com.iflytek.cloud): engine creation callback; code 0 = ready.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
