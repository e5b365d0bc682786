package EllaVo.Native;

import EllaVo.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Joystick
 * Reads the Linux joystick device /dev/input/js<id> on a thread of its own and keeps the latest
 * axis positions and button state.
 */
public class Joystick {

	//event types of the joystick device
	private static final int JS_EVENT_BUTTON = 0x01;
	private static final int JS_EVENT_AXIS = 0x02;
	private static final int JS_EVENT_INIT = 0x80;

	//device path
	private final String device;

	//latest state
	private volatile int xPos = 0;
	private volatile int yPos = 0;
	private volatile int zPos = 0;
	private volatile int buttons = 0;

	/**
	 * Joystick
	 * Starts reading /dev/input/js<id>; a missing device is logged and the state stays zero.
	 * @param id Joystick number.
	 */
	public Joystick(int id) {
		this.device = "/dev/input/js" + id;
		Thread t = new Thread(new Runnable() {
			public void run() {
				readEvents();
			}
		}, "Joystick " + id);
		// A daemon thread, so an open device does not keep the program running.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * readEvents
	 * Reads 8-byte events (u32 time, s16 value, u8 type, u8 number; little-endian). At the end of
	 * the data (a file of events) it waits for more.
	 */
	private void readEvents() {
		try (InputStream in = new FileInputStream(this.device)) {
			byte[] ev = new byte[8];
			int got = 0;
			while (true) {
				// Reads into the rest of the buffer, so an event split across reads is put back
				// together.
				int n = in.read(ev, got, 8 - got);
				// At the end of data it waits 100 ms and tries again; an interrupt ends the
				// reader.
				if (n < 0) {
					try { Thread.sleep(100); }
					catch (InterruptedException e) { return; }
					continue;
				}
				got += n;
				if (got == 8) {
					got = 0;
					// Dropping the INIT bit makes start-up state reports count as normal events.
					// Value bytes 0x00 0x80 give -32768, and 0xFF 0x7F give 32767.
					handleEvent(
						(short)((ev[4] & 0xFF) | (ev[5] << 8)),
						(ev[6] & 0xFF) & ~JS_EVENT_INIT,
						ev[7] & 0xFF);
				}
			}
		} catch (IOException e) {
			Debug.error(
				300,
				"\"Unable to read joystick device " + this.device + ": " + e.getMessage() + "\"");
		}
	}

	/**
	 * handleEvent
	 * Keeps the state an event reports.
	 */
	private void handleEvent(int value, int type, int number) {
		if (type == JS_EVENT_AXIS) {
			if (number == 0) {
				this.xPos = value;
			} else if (number == 1) {
				this.yPos = value;
			} else if (number == 2) {
				this.zPos = value;
			}
		} else if ((type == JS_EVENT_BUTTON) && (number < 32)) {
			// The lock makes each read-modify-write of the bitmask a single step.
			synchronized (this) {
				if (value != 0) {
					this.buttons |= (1 << number);
				} else {
					this.buttons &= ~(1 << number);
				}
			}
		}
	}

	/** Position of axis 0. */
	public int getXPos() {
		return this.xPos;
	}

	/** Position of axis 1. */
	public int getYPos() {
		return this.yPos;
	}

	/** Position of axis 2. */
	public int getZPos() {
		return this.zPos;
	}

	/** Pressed buttons: bit 0 = button 1. */
	public int getButtons() {
		return this.buttons;
	}
}
