/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls. The hits hold their fields; nothing sends them.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static class AppViewBuilder {
        final Map<String, String> hit = new HashMap<>();

        public Map<String, String> build() {
            return hit;
        }
    }

    public static final class EventBuilder extends AppViewBuilder {
        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setNonInteraction(boolean nonInteraction) {
            hit.put("nonInteraction", String.valueOf(nonInteraction));
            return this;
        }
    }
}
