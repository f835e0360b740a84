/*
 * Exposes Android display, window and system-bar controls to JavaScript as a React Native module
 * registered under NAME. Most operations come in two forms: a blocking synchronous method that
 * returns directly, and an Async method that posts the work to the UI thread and settles a
 * Promise. Every method looks up the current Activity through the shared reactContext on each
 * call, so it does nothing, returns a fallback or rejects when no Activity is attached. The
 * orientation listener is the only long-lived state. startOrientationListener creates it and seeds
 * lastOrientation, and invalidate stops it.
 */
package syrovan.reactnative.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class ReactNativeUiModule extends ReactNativeUiSpec {
	public static final String NAME = "ReactNativeUi";

	/**
	 * Kept alongside the base class's copy so the Runnables and the listener can reach the current
	 * Activity and the JS event emitter.
	 */
	private ReactApplicationContext reactContext;

	/**
	 * Created by startOrientationListener and disabled by a later start or by invalidate; null
	 * until the first start with an activity attached.
	 */
	private OrientationEventListener orientationEventListener;
	/**
	 * The display rotation (Surface.ROTATION_*) last seen, starting from the rotation when the
	 * listener starts.
	 */
	private int lastOrientation;

	/**
	 * This is the name JavaScript uses to find the module; ReactNativeUiPackage matches on the
	 * same constant.
	 */
	@Override
	public String getName () {
		return NAME;
	}

	/**
	 * The constructor is package-private, so instances come from ReactNativeUiPackage.getModule.
	 */
	ReactNativeUiModule (ReactApplicationContext context) {
		super(context);
		reactContext = context;
	}

	/**
	 * Returns Configuration.uiMode unchanged. It is a bit field that combines the UI mode type
	 * bits and the night mode bits, so JavaScript must mask it, for example with
	 * UI_MODE_NIGHT_MASK, to read one part.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public double getUiMode () {
		Configuration conf = reactContext.getResources().getConfiguration();
		return conf.uiMode;
	}

	/**
	 * Reads the framework's internal integer resource config_navBarInteractionMode by name.
	 * getIdentifier returns 0 when no such resource exists, so on those devices the result is 0,
	 * which cannot be told apart from a resource value of 0.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public double getNavigationMode () {
		Resources resources = reactContext.getResources();
		int nNavBarOverrideId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");

		if (0 < nNavBarOverrideId) {
			return resources.getInteger(nNavBarOverrideId);
		}

		return 0;
	}

	/**
	 * Collects three groups of geometry on the UI thread and resolves them as one map: the real
	 * display metrics, the decor view's screen position and size, and the visible display frame.
	 * It rejects when no activity is attached.
	 */
	@Override
	@ReactMethod
	public void getDecorViewLocationsAsync (Promise promice) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				Activity activity = reactContext.getCurrentActivity();

				if (activity != null) {
					WritableMap params = Arguments.createMap();

					DisplayMetrics metrics = new DisplayMetrics();
					// getRealMetrics reports the full display size, including the areas taken by
					// system bars.
					activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

					// 기기 물리적 정보
					WritableMap display = Arguments.createMap();
					display.putInt("width", metrics.widthPixels);
					display.putInt("height", metrics.heightPixels);
					display.putDouble("scale", metrics.density);
					// scaledDensity is density multiplied by the user's font scale, so fontScale
					// 3.0 with scale 2.0 means a font scale of 1.5.
					display.putDouble("fontScale", metrics.scaledDensity);
					display.putDouble("xdpi", metrics.xdpi);
					display.putDouble("ydpi", metrics.ydpi);
					// This async form sends the value under the key densityDpi, while
					// getDecorViewLocations sends the same value as dpi.
					display.putDouble("densityDpi", metrics.densityDpi);

					params.putMap("display", display);

					// 최재상단 DecorView 정보
					View decorView = activity.getWindow().getDecorView();
					int[] locations = {-1, -1};
					// getLocationOnScreen writes x into index 0 and y into index 1, in pixels from
					// the screen's top-left corner.
					decorView.getLocationOnScreen(locations);

					WritableMap view = Arguments.createMap();
					view.putInt("x", locations[0]);
					view.putInt("y", locations[1]);
					view.putInt("width", decorView.getWidth());
					view.putInt("height", decorView.getHeight());

					params.putMap("view", view);

					// 시스템을 제외한 on-스크린 영역 정보
					Rect r = new Rect();
					// The frame is in screen pixels, and bottom minus top gives the usable height;
					// for example, top 63 and bottom 2274 give 2211 px.
					decorView.getWindowVisibleDisplayFrame(r);

					WritableMap frame = Arguments.createMap();
					frame.putInt("top", r.top);
					frame.putInt("left", r.left);
					frame.putInt("right", r.right);
					frame.putInt("bottom", r.bottom);

					params.putMap("frame", frame);

					promice.resolve(params);
				} else {
					promice.reject("Error", "activity is null");
				}
			}
		});
	}

	/**
	 * Builds the same map as the async form, but on the calling JavaScript thread instead of
	 * posting to the UI thread, and returns it directly. A null result means no activity is
	 * attached.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public WritableMap getDecorViewLocations () {
		Activity activity = reactContext.getCurrentActivity();

		if (activity != null) {
			WritableMap params = Arguments.createMap();

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

			// 기기 물리적 정보
			WritableMap display = Arguments.createMap();
			display.putInt("width", metrics.widthPixels);
			display.putInt("height", metrics.heightPixels);
			display.putDouble("scale", metrics.density);
			display.putDouble("fontScale", metrics.scaledDensity);
			display.putDouble("xdpi", metrics.xdpi);
			display.putDouble("ydpi", metrics.ydpi);
			display.putDouble("dpi", metrics.densityDpi);

			params.putMap("display", display);

			// 최재상단 DecorView 정보
			View decorView = activity.getWindow().getDecorView();
			int[] locations = { -1, -1 };
			decorView.getLocationOnScreen(locations);

			WritableMap view = Arguments.createMap();
			view.putInt("x", locations[0]);
			view.putInt("y", locations[1]);
			view.putInt("width", decorView.getWidth());
			view.putInt("height", decorView.getHeight());

			params.putMap("view", view);

			// 시스템을 제외한 on-스크린 영역 정보
			Rect r = new Rect();
			decorView.getWindowVisibleDisplayFrame(r);

			WritableMap frame = Arguments.createMap();
			frame.putInt("top", r.top);
			frame.putInt("left", r.left);
			frame.putInt("right", r.right);
			frame.putInt("bottom", r.bottom);

			params.putMap("frame", frame);

			return params;
		}

		return null;
	}

	/**
	 * Resolves the display cutout's safe insets in pixels. Below API 28 (P) the promise resolves
	 * null, and a window without a cutout resolves all four insets as 0. A missing activity, decor
	 * view or root insets rejects with a message naming the missing piece.
	 */
	@Override
	@ReactMethod
	public void getDisplayCutoutInsetsAsync (Promise promise) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Activity activity = reactContext.getCurrentActivity();

					if (activity != null) {
						View decorView = activity.getWindow().getDecorView();

						if (decorView != null) {
							// getRootWindowInsets returns null while the decor view is not
							// attached to a window.
							WindowInsets windowInsets = decorView.getRootWindowInsets();

							if (windowInsets != null) {
								DisplayCutout displayCutout = windowInsets.getDisplayCutout();

								if (displayCutout != null) {
									WritableMap params = Arguments.createMap();
									params.putInt("left", displayCutout.getSafeInsetLeft());
									params.putInt("top", displayCutout.getSafeInsetTop());
									params.putInt("right", displayCutout.getSafeInsetRight());
									params.putInt("bottom", displayCutout.getSafeInsetBottom());

									promise.resolve(params);
								} else {
									WritableMap params = Arguments.createMap();
									params.putInt("left", 0);
									params.putInt("top", 0);
									params.putInt("right", 0);
									params.putInt("bottom", 0);

									promise.resolve(params);
								}
							} else {
								promise.reject("Error", "windowInsets is null");
							}
						} else {
							promise.reject("Error", "decorView is null");
						}
					} else {
						promise.reject("Error", "activity is null");
					}
				}
			});
		} else {
			promise.resolve(null);
		}
	}

	/**
	 * Unlike the async form, this returns null both below API 28 and when the window has no
	 * cutout, so callers cannot tell those cases apart from a missing activity.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public WritableMap getDisplayCutoutInsets () {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Activity activity = reactContext.getCurrentActivity();

			if (activity != null) {
				View decorView = activity.getWindow().getDecorView();

				if (decorView != null) {
					WindowInsets windowInsets = decorView.getRootWindowInsets();

					if (windowInsets != null) {
						DisplayCutout displayCutout = windowInsets.getDisplayCutout();

						if (displayCutout != null) {
							WritableMap params = Arguments.createMap();
							params.putInt("left", displayCutout.getSafeInsetLeft());
							params.putInt("top", displayCutout.getSafeInsetTop());
							params.putInt("right", displayCutout.getSafeInsetRight());
							params.putInt("bottom", displayCutout.getSafeInsetBottom());

							return params;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Posts the change to the UI thread and returns at once, so the mode may not be applied yet
	 * when JavaScript continues. Below API 28 it does nothing.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public void setCutoutMode (final double mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Activity activity = reactContext.getCurrentActivity();

					if (activity != null) {
						Window window = activity.getWindow();
						if (window != null) {
							WindowManager.LayoutParams attributes = window.getAttributes();
							// mode arrives as a JavaScript number and is truncated to one of the
							// WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* values.
							attributes.layoutInDisplayCutoutMode = (int) mode;
							// Editing the attributes object alone does not apply the new mode;
							// writing it back with setAttributes is what applies it.
							window.setAttributes(attributes);
						}
					}
				}
			});
		}
	}

	/**
	 * Works like setCutoutMode but resolves null after the attributes are set. Below API 28 it
	 * resolves null without changing anything.
	 */
	@Override
	@ReactMethod
	public void setCutoutModeAsync (final double mode, final Promise promise) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// The catch only covers the posting call, not the posted work.
			try {
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						Activity activity = reactContext.getCurrentActivity();
						if (activity != null) {
							Window window = activity.getWindow();
							if (window != null) {
								WindowManager.LayoutParams attributes = window.getAttributes();
								attributes.layoutInDisplayCutoutMode = (int) mode;
								window.setAttributes(attributes);

								promise.resolve(null);
							}
						} else {
							promise.reject("Error", "activity is null");
						}
					}
				});
			} catch (IllegalViewOperationException e) {
				promise.reject("Error", e);
			}
		} else {
			promise.resolve(null);
		}
	}

	/**
	 * Accepts the forms Color.parseColor understands, such as #RRGGBB, #AARRGGBB and names like
	 * red, plus transparent. The change is posted to the UI thread and the method returns without
	 * waiting for it.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public void setStatusBarBackgroundColor (final String color) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				Activity activity = reactContext.getCurrentActivity();
				if (activity != null) {
					Window window = activity.getWindow();
					if (window != null) {
						// "transparent" is special-cased because Color.parseColor does not accept
						// it. Any other string goes to parseColor; an unknown format leaves the bar
						// as it is.
						if (color.equals("transparent") == true) {
							window.setStatusBarColor(Color.TRANSPARENT);
						} else {
							try {
								window.setStatusBarColor(Color.parseColor(color));
							} catch (IllegalArgumentException e) {
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Handles colours the same way as setStatusBarBackgroundColor, but a string that parseColor
	 * rejects settles the promise with that exception.
	 */
	@Override
	@ReactMethod
	public void setStatusBarBackgroundColorAsync (final String color, final Promise promise) {
		try {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Activity activity = reactContext.getCurrentActivity();
					if (activity != null) {
						Window window = activity.getWindow();
						if (window != null) {
							if (color.equals("transparent") == true) {
								window.setStatusBarColor(Color.TRANSPARENT);
							} else {
								try {
									window.setStatusBarColor(Color.parseColor(color));
								} catch (IllegalArgumentException e) {
									promise.reject("Error", e);
									// The return keeps the resolve below from running after the
									// promise has been rejected.
									return;
								}
							}

							// Resolved once the colour is set; an unknown colour or a missing
							// activity rejects.
							promise.resolve(null);
						}
					} else {
						promise.reject("Error", "activity is null");
					}
				}
			});
		} catch (IllegalViewOperationException e) {
			promise.reject("Error", e);
		}
	}

	/**
	 * Applies the colour to the navigation bar with the same rules as the status bar version:
	 * transparent is special-cased and unparseable strings are dropped silently.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public void setNavigationBarBackgroundColor (final String color) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				Activity activity = reactContext.getCurrentActivity();
				if (activity != null) {
					Window window = activity.getWindow();
					if (window != null) {
						if (color.equals("transparent") == true) {
							window.setNavigationBarColor(Color.TRANSPARENT);
						} else {
							try {
								window.setNavigationBarColor(Color.parseColor(color));
							} catch (IllegalArgumentException e) {
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Navigation bar counterpart of setStatusBarBackgroundColorAsync: it resolves null once the
	 * colour is set and rejects on an unparseable colour or a missing activity.
	 */
	@Override
	@ReactMethod
	public void setNavigationBarBackgroundColorAsync (final String color, final Promise promise) {
		try {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Activity activity = reactContext.getCurrentActivity();
					if (activity != null) {
						Window window = activity.getWindow();
						if (window != null) {
							if (color.equals("transparent") == true) {
								window.setNavigationBarColor(Color.TRANSPARENT);
							} else {
								try {
									window.setNavigationBarColor(Color.parseColor(color));
								} catch (IllegalArgumentException e) {
									promise.reject("Error", e);
									return;
								}
							}

							promise.resolve(null);
						}
					} else {
						promise.reject("Error", "activity is null");
					}
				}
			});
		} catch (IllegalViewOperationException e) {
			promise.reject("Error", e);
		}
	}

	/**
	 * Replaces the decor view's whole set of View.SYSTEM_UI_FLAG_* bits with flag, truncated to
	 * int. Passing 0 clears every flag set earlier.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public void setSystemUiVisibility (final double flag) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				Activity activity = reactContext.getCurrentActivity();
				if (activity != null) {
					Window window = activity.getWindow();
					if (window != null) {
						View decorView = window.getDecorView();
						if (decorView != null) {
							decorView.setSystemUiVisibility((int) flag);
						}
					}
				}
			}
		});
	}

	/**
	 * Resolves null after the flags are set on the UI thread, and rejects when no activity is
	 * attached.
	 */
	@Override
	@ReactMethod
	public void setSystemUiVisibilityAsync (final double flag, final Promise promise) {
		try {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Activity activity = reactContext.getCurrentActivity();
					if (activity != null) {
						Window window = activity.getWindow();
						if (window != null) {
							View decorView = window.getDecorView();
							if (decorView != null) {
								decorView.setSystemUiVisibility((int) flag);

								promise.resolve(null);
							}
						}
					} else {
						promise.reject("Error", "activity is null");
					}
				}
			});
		} catch (IllegalViewOperationException e) {
			promise.reject("Error", e);
		}
	}

	/**
	 * Returns the default display's rotation as a Surface.ROTATION_* value, 0 to 3 for 0, 90, 180
	 * and 270 degrees, or -1 when the rotation cannot be read. From API 30 (R) it uses
	 * DisplayManager, which needs no activity; earlier versions go through the current activity's
	 * WindowManager.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public double getRotation () {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			DisplayManager displayManager = reactContext.getSystemService(DisplayManager.class);

			Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
			if (display != null) {
				return display.getRotation();
			}
		} else {
			Activity activity = reactContext.getCurrentActivity();
			if (activity != null) {
				if (activity.getWindowManager() != null) {
					return activity.getWindowManager().getDefaultDisplay().getRotation();
				}
			}
		}

		return -1;
	}

	/**
	 * Calls setRequestedOrientation directly on the calling thread with an
	 * ActivityInfo.SCREEN_ORIENTATION_* value. A missing activity is ignored.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public void setOrientation (final double orientation) {
		Activity activity = reactContext.getCurrentActivity();

		if (activity != null) {
			activity.setRequestedOrientation((int) orientation);
		}
	}

	/**
	 * Makes the same request on the UI thread and resolves null once it is issued; the activity
	 * may rotate later.
	 */
	@Override
	@ReactMethod
	public void setOrientationAsync (final double orientation, final Promise promise) {
		try {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Activity activity = reactContext.getCurrentActivity();

					if (activity != null) {
						activity.setRequestedOrientation((int) orientation);

						promise.resolve(null);
					} else {
						promise.reject("Error", "activity is null");
					}
				}
			});
		} catch (IllegalViewOperationException e) {
			promise.reject("Error", e);
		}
	}

	/**
	 * Starts sensor-driven watching and returns whether it is running. It returns false when no
	 * activity is attached, or when the device cannot detect orientation; in that case the new
	 * listener is kept but not enabled.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public boolean startOrientationListener () {
		Activity activity = reactContext.getCurrentActivity();
		if (activity != null) {
			// A listener from an earlier start stops before the new one replaces it.
			if (orientationEventListener != null) {
				orientationEventListener.disable();
			}
			// Seeds the comparison with the current rotation. If getRotation returns -1, the first
			// callback that reads a real rotation, for example 0, differs from it and emits
			// orientationChanged with 0.
			lastOrientation = (int) getRotation();
			orientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
				// The sensor angle in orientation is ignored. Each callback rereads the display
				// rotation, so events follow the rotation the system applied rather than raw tilt,
				// and a screen whose rotation stays fixed produces none.
				@Override
				public void onOrientationChanged(int orientation) {
					// Starting from the last value means a failed read counts as no change.
					int currentOrientation = lastOrientation;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						DisplayManager displayManager = reactContext.getSystemService(DisplayManager.class);
						Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
						if (display != null) {
							currentOrientation = display.getRotation();
						}
					} else {
						Activity activity = reactContext.getCurrentActivity();
						if (activity != null) {
							WindowManager windowManager = activity.getWindowManager();
							if (windowManager != null) {
								currentOrientation = windowManager.getDefaultDisplay().getRotation();
							}
						}
					}

					// Emits only on a change. For example, going from ROTATION_0 to ROTATION_90
					// sends orientationChanged with 1, and repeated callbacks at the same rotation
					// send nothing.
					if (currentOrientation != lastOrientation) {
						lastOrientation = currentOrientation;

						if (reactContext != null) {
							reactContext
									.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
									.emit("orientationChanged", lastOrientation);
						}
					}
				}
			};

			if (orientationEventListener.canDetectOrientation() == true) {
				orientationEventListener.enable();
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/** React Native invalidates the module when its context is torn down: the listener stops too. */
	@Override
	public void invalidate () {
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
	}

	/**
	 * Sets how hidden system bars reappear, using WindowInsetsController.BEHAVIOR_* values. It
	 * works from API 30 (R) only and runs on the calling thread rather than being posted to the UI
	 * thread.
	 */
	@Override
	@ReactMethod(isBlockingSynchronousMethod = true)
	public void setSystemBarsBehavior (final double behavior) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Activity activity = reactContext.getCurrentActivity();

			if (activity != null) {
				Window window = activity.getWindow();
				if (window != null) {
					View decorView = window.getDecorView();
					if (decorView != null) {
						WindowInsetsController windowInsetsController = decorView.getWindowInsetsController();

						if (windowInsetsController != null) {
							windowInsetsController.setSystemBarsBehavior((int) behavior);
						}
					}
				}
			}
		}
	}
}
