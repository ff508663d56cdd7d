/*
 * Turns a failed Retrofit call into an ErrorEvent posted on EventBus, so screens learn of failures
 * by subscribing to that event. The error kind, and for HTTP failures the status code, pick the
 * error code, which a 400 or 401 body may refine from the server's error id. handleError runs this
 * mapping as Retrofit's ErrorHandler, and handleRetrofitError can also be called directly.
 */
package lt.selsalix.vodafonezambia.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;

import lt.selsalix.vodafonezambia.event.ErrorEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class CustomErrorHandler implements ErrorHandler {
	private final Context context;

	public CustomErrorHandler(Context context) {
		this.context = context;
	}

	public static void handleRetrofitError(final RetrofitError cause, final Context context) {

		// Posting from the main thread means EventBus subscribers using the default thread mode
		// are called on the UI thread, even when the failure arrives on a background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				switch (cause.getKind()) {
				case NETWORK:
					// Network failures, unexpected errors, unknown kinds and unhandled HTTP
					// statuses all post the same generic UNIQUE event with an empty message and
					// status -1.
					EventBus.getDefault().post(new ErrorEvent("", ErrorCodes.UNIQUE, -1));

					break;
				case HTTP:
					switch (cause.getResponse().getStatus()) {
					case 400:
					case 401:
						// A 400 starts as SERVER_ERROR and a 401 as AUTHORIZATION; the response
						// body may still override either.
						ErrorCodes error = ErrorCodes.SERVER_ERROR;

						if (cause.getResponse().getStatus() == 401) {
							error = ErrorCodes.AUTHORIZATION;
						}

						String message = null;

						// An error id in the body that matches an ErrorCodes value replaces the
						// status-based default. An empty body (converted to null) or one that is not
						// the expected JSON (Retrofit wraps that in a RuntimeException) keeps the
						// default and no message.
						try {
							BaseModel errorResponse = (BaseModel) cause.getBodyAs(BaseModel.class);

							if (errorResponse != null) {
								for (ErrorCodes errorCode : ErrorCodes.values()) {

									if (errorCode.getErrorId() == errorResponse.getError()) {
										error = errorCode;
										break;
									}

								}

								message = errorResponse.getMessage();
							}
						} catch (RuntimeException e) {

						}
						EventBus.getDefault().post(new ErrorEvent(message, error, cause.getResponse().getStatus()));
						break;
					case 500:
						// A 500 carries no message, and its underlying cause is also sent to
						// Crashlytics.
						EventBus.getDefault().post(new ErrorEvent(null, ErrorCodes.INTERNAL_SERVER_ERROR, cause.getResponse().getStatus()));
						Crashlytics.logException(cause.getCause());
						break;

					default:
						EventBus.getDefault().post(new ErrorEvent("", ErrorCodes.UNIQUE, -1));
						break;
					}
					break;

				case UNEXPECTED:
					EventBus.getDefault().post(new ErrorEvent("", ErrorCodes.UNIQUE, -1));

					break;

				default:
					EventBus.getDefault().post(new ErrorEvent("", ErrorCodes.UNIQUE, -1));
					break;
				}

			}
		});
	}

	@Override
	public Throwable handleError(RetrofitError cause) {
		// Returning the cause unchanged keeps the original RetrofitError for Retrofit to pass on
		// to the caller.
		handleRetrofitError(cause, context);

		return cause;
	}

}
