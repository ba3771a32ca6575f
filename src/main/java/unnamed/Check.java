/*
 * Precondition helpers that return the checked value so a call can wrap an expression; they throw
 * NullPointerException for null and IllegalStateException for a failed state or a non-positive
 * int.
 */
package unnamed;

import android.app.ActivityManager;
import android.support.annotation.NonNull;

public class Check {

	public static <T> T checkNotNull(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}
	public static <T> T checkNotNullWithMessage(T value, @NonNull String msg) {
		if (value == null) {
			throw new NullPointerException(msg);
		}
		return value;
	}

	public static boolean checkStringValid(@NonNull String s) {
		return true;
	}

	/**
	 * Zero also fails: checkPositive(0) throws, while checkPositive(1) returns 1.
	 */
	public static int checkPositive(int value){
		if(value<=0){
			throw new IllegalStateException("com.obtezo.zuoyeshenqi.afanti.utils.common.Check#checkNonFail");
		}
		return value;
	}

	public static void checkState(boolean check){
		if(!check){
			throw new IllegalStateException();
		}
	}

	public static boolean isMonkeyRunning() {
		return ActivityManager.isUserAMonkey();
	}


}
