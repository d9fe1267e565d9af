/*
 * Acts as both the GL view and its own renderer, moving input from the UI thread to the GL thread
 * once per frame. Touch and key callbacks write into the incoming ClassRecord under lock. Each
 * onDrawFrame swaps incoming with snapshot, clears the new incoming, and adds any pending or held
 * D-pad direction. It then passes the snapshot to GameMain, draws debug messages and flushes the
 * shared ClipStack. onSurfaceChanged initialises that ClipStack for the new GL context and records
 * the viewport size. touchEnabled switches between touch mode and key mode.
 */
package app.view;

import app.data.ClipStack;
import app.data.Dimensions;
import app.main.ClassRecord;
import app.main.GameMain;
import app.format.StandardStyle;
import app.command.CameraHandler;
import app.cache.DiskCache;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public static Context context;
	/**
	 * Static, so it outlives the view: it is built on the first drawn frame and reused by later
	 * GameView instances.
	 */
	private static GameMain gameMain;
	/**
	 * Debug lines drawn in red each frame, 15 pixels apart from the top; reading them holds the
	 * Vector's own monitor.
	 */
	private static final Vector messages = new Vector();
	private static int numDebugMessages = 0;
    private static GL10 gl;
    public static final Dimensions viewport = new Dimensions(0, 0);
    /**
     * Created by the first GameView only and shared by later ones; it is re-initialised on every
     * surface change.
     */
    private static ClipStack renderer = null;
    /**
     * True after any touch; the first D-pad press after that only clears it and is otherwise
     * ignored.
     */
    private static boolean touchEnabled = true;
    /**
     * Held D-pad direction per axis (-1, 0 or 1); it is cleared on key up and repeated by
     * onDrawFrame.
     */
    private byte keyDirX;
    private byte keyDirY;
    /**
     * Set on a key press and used up by the next frame, so a press released before that frame
     * still counts once.
     */
    private byte pendingDirX;
    private byte pendingDirY;

    private Object lock = new Object();
    /**
     * Input writes into incoming; each draw swaps it with snapshot, so the game always reads a full
     * snapshot of one frame's input.
     */
    private ClassRecord incoming = new ClassRecord();
    private ClassRecord snapshot = new ClassRecord();
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
	/**
	 * Squared 10-pixel slop per axis: a move of dx = 11 gives 121 > 100, and the gesture no longer
	 * counts as a tap.
	 */
	private final int touchSlopSquared = 100;
	private int downX;
	private int downY;
	private boolean withinSlop = false;
	private boolean paused = false;

	/**
	 * Time of the last D-pad press, which starts the 350 ms repeat delay.
	 */
	private long lastKeyTime = 0L;
	private int lastTouchX = -1;
	private int lastTouchY = -1;
	private int lastKeyCode = -1;
	private long createdTime = System.currentTimeMillis();

	public GameView(Context context) {
		super(context);
		DiskCache.setContext(context);
		if (renderer == null) {
			renderer = new ClipStack();
		}
		GameView.context = context;
		this.setEGLConfigChooser(false);
		this.setRenderer(this);
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
		this.setFocusable(true);
	}

    /**
     * Back: goes back in the top dialog, or finishes the activity when no dialog is open.
     */
    public final void requestExit() {
        // gameMain stays null until the first frame is drawn, so an early Back finishes the
        // activity directly.
        if (gameMain == null || !gameMain.requestBack()) {
            ((android.app.Activity) getContext()).finish();
        }
    }

    public static void logError(Throwable exception) {
        exception.printStackTrace();
    }

    public static void setCameraPicture(byte[] jpeg) {
        // The picture is sized to two thirds of the viewport in integer pixels; for example,
        // 480x800 gives 320x533.
        CameraHandler.setPicture(jpeg, viewport.width * 2 / 3, viewport.height * 2 / 3);
    }

    public static int getViewportWidth() {
        return viewport.width;
    }

    public static int getViewportHeight() {
        return viewport.height;
    }

    public static String getDeviceInfo() {
        return android.os.Build.BRAND + "  |  " + android.os.Build.MODEL + "  |  " + android.os.Build.VERSION.RELEASE;
    }

    public static String getGlVendor() {
        return "null";
    }

    public static String getGlRenderer() {
        return "null";
    }

    public static String getPlatformName() {
        return "Android";
    }

    public static long getTotalMemory() {
        
    	// Held in megabytes; it stays 100 if /proc/meminfo cannot be read.
    	int totalMemory = 100;

		try (RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r")) {
			String firstLine = reader.readLine();

			// Get the Number value from the string
			String[] tokens = firstLine.split(" kB")[0].split(" ");
			// For a first line like "MemTotal:  2048000 kB", the text before " kB" is split on
			// spaces and the last token, 2048000, is parsed; integer division by 1024 then gives
			// 2000 MB.
			totalMemory = Integer.parseInt(tokens[tokens.length - 1]);
			totalMemory = Math.round((totalMemory / 1024));

		} catch (IOException ex) {
			ex.printStackTrace();
		}

        Log.v("-----", "GetTotalMemory=" + totalMemory + "m");
        // The cast to long happens before the multiplication, so sizes of 2048 MB and above don't
        // overflow int.
        return (long) totalMemory * 1024 * 1024;
    }

    public static boolean isTouchEnabled() {
        return touchEnabled;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Flags only the record being filled, so the game sees it in the next snapshot; the result is
     * always false.
     */
    public final boolean markVisible() {
        incoming.visible = true;
        return false;
    }

	public final void onDrawFrame(GL10 gl) {
		// While paused, nothing is cleared, passed to the game or flushed.
		if (!paused) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			synchronized (lock) {
				ClassRecord swap = incoming;
				incoming = snapshot;
				snapshot = swap;
				// The record that becomes incoming is cleared of one-shot input, so the events
				// just delivered are not delivered again next frame.
				incoming.keyStepY = 0;
				incoming.keyStepX = 0;
				incoming.count = 0;
				incoming.tapped = false;
				incoming.centerPressed = false;
				incoming.menuPressed = false;
				incoming.visible = false;
				incoming.pointerMove = null;
				incoming.pointerUp = null;
				incoming.pointerDown = null;
				// The position carries over, so the game keeps the last pointer position when no
				// touch arrives.
				incoming.posX = snapshot.posX;
				incoming.posY = snapshot.posY;
				// A fresh key press is delivered once, even if it was released before this frame;
				// the key state is read and cleared under the same lock, as the key handlers write it.
				if (pendingDirX != 0 || pendingDirY != 0) {
					snapshot.keyStepX = pendingDirX;
					snapshot.keyStepY = pendingDirY;
					pendingDirX = 0;
					pendingDirY = 0;
				} else if (keyDirX != 0 || keyDirY != 0) {
					// a held direction key repeats only after 350 ms
					if (System.currentTimeMillis() - lastKeyTime > 350L) {
						snapshot.keyStepX = keyDirX;
						snapshot.keyStepY = keyDirY;
					}
				}
			}
			// Set on every frame because the two records take turns as snapshot.
			snapshot.renderer = renderer;

			if (gameMain == null) {
				gameMain = new GameMain(this);
			}

			gameMain.gameEngine.active = true;
			gameMain.handle(snapshot);
			// isEmpty is checked outside the lock; the loop itself holds the Vector's monitor.
			if (!messages.isEmpty()) {
				renderer.useStyle(StandardStyle.style1);
				renderer.setColor(0xFF0000);
				synchronized (messages) {
					for (int i = 0; i < messages.size(); ++i) {
						renderer.drawText((String) messages.elementAt(i), 4, i * 15);
					}
				}
			}
			renderer.flush();
		}
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handlers run on the UI thread and share lock with the swap in onDrawFrame.
		synchronized (lock) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				incoming.menuPressed = true;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (touchEnabled) {
                    touchEnabled = false;
                } else {
				    incoming.centerPressed = true;
                }
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (touchEnabled) {
                    touchEnabled = false;
                } else {
				    keyDirY = -1;
				    pendingDirY = -1;
				    lastKeyTime = System.currentTimeMillis();
                }
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (touchEnabled) {
                    touchEnabled = false;
                } else {
				    keyDirX = -1;
				    pendingDirX = -1;
				    lastKeyTime = System.currentTimeMillis();
                }
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (touchEnabled) {
                    touchEnabled = false;
                } else {
				    keyDirX = 1;
				    pendingDirX = 1;
				    lastKeyTime = System.currentTimeMillis();
                }
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (touchEnabled) {
                    touchEnabled = false;
                } else {
                	keyDirY = 1;
                	pendingDirY = 1;
                	lastKeyTime = System.currentTimeMillis();
                }
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the held direction is cleared, so a pending press that hasn't been used yet
        // survives the release.
        synchronized (lock) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    keyDirY = 0;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    keyDirX = 0;
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

	public final void onPause() {
		super.onPause();
		// Until onResume clears this flag, onDrawFrame does no work.
		paused = true;
	}

	public final void onResume() {
		super.onResume();
		paused = false;
	}

	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glClearColor(0.5F, 0.5F, 0.5F, 1.0F);
		GameView.gl = gl;

		// The surface may be new, so the renderer id is advanced before the renderer re-initialises
		// against the new GL context.
		app.graphics.Renderer.advanceId();
		renderer.init(gl, context, width, height);
		// The new size is stored before handleRotation runs, so it is already in place then.
		viewport.width = width;
		viewport.height = height;

		if (gameMain != null) {
			gameMain.handleRotation();
		}

	}

	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public final boolean onTouchEvent(MotionEvent event) {
		// Any touch switches back to touch mode, and this happens before the lock is taken.
		touchEnabled = true;
		synchronized (lock) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ((int) event.getX());
				downY = ((int) event.getY());
				incoming.posX = downX;
				incoming.posY = downY;
				incoming.pointerDown = new Dimensions(incoming.posX, incoming.posY);
				// A gesture counts as a tap only if no move leaves the slop before the pointer
				// lifts.
				withinSlop = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int newX = ((int) event.getX());
				int newY = ((int) event.getY());
				incoming.pointerMove = new Dimensions(newX, newY);
				int dx = newX - downX;
				int dy = newY - downY;
				if (dx * dx > touchSlopSquared || dy * dy > touchSlopSquared) {
					withinSlop = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				incoming.posX = ((int) event.getX());
				incoming.posY = ((int) event.getY());
				incoming.pointerUp = new Dimensions(incoming.posX, incoming.posY);
				incoming.tapped = withinSlop;
			}
		}
		// Returning true claims the gesture, so move and up events keep arriving; other actions,
		// such as cancel, leave the record unchanged.
		return true;
	}

	@Override
	public final String toString() {
		return "CLASS{79}";
	}
}
