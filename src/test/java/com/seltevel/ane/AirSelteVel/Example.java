package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;

import android.os.Looper;

import standin.WebStandIn;

/**
 * Does AIR's part and nothing more: calls the native functions named in -Dcalls="Key arg arg; Key ..."
 * (true/false is a boolean, an integer an int, anything else a String) and prints each result and
 * every status event. With -Dweb=<folder> the web stand-in serves that folder first.
 */
public class Example extends AirSide {

	@Override
	protected void startWeb() throws Exception {
		if (System.getProperty("web") != null) {
			web = WebStandIn.start(new File(System.getProperty("web")));
		}
	}

	@Test
	public void run() throws Exception {
		for (String _call : System.getProperty("calls", "IsSupported").split(";")) {
			String[] _words = _call.trim().split("\\s+");
			if (_words[0].isEmpty()) {
				continue;
			}
			Object[] _args = new Object[_words.length - 1];
			for (int i = 1; i < _words.length; i++) {
				_args[i - 1] = _words[i].matches("true|false") ? (Object) Boolean.valueOf(_words[i])
						: _words[i].matches("-?\\d+") ? (Object) Integer.valueOf(_words[i]) : _words[i];
			}
			System.out.println(_words[0] + " -> " + call(_words[0], _args));
		}
		for (int i = 0; i < 30; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println(FREContext.events.size() + " status events");
		if (web != null) {
			for (String _request : web.requests) {
				System.out.println("Request " + _request);
			}
		}
	}
}
