/*
 * Generic two-outcome listener: success receives an S, error a T.
 */
package cn.com.torromex.mobile.shield.callback;

public interface CallBack<S, T> {
	void success(S s);

	void error(T t);
}
