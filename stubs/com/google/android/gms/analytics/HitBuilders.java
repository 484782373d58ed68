// Stand-in for Google Analytics v4's HitBuilders, which is not on Maven Central.
// Builds the hit as a plain parameter map, as the real builders do.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {
		public Map<String, String> build() {
			Map<String, String> m = new HashMap<String, String>();
			m.put("&t", "screenview");
			return m;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> mParams = new HashMap<String, String>();

		public EventBuilder() {
			mParams.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			mParams.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mParams.put("&ea", action);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}
}
