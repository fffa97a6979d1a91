package io.lumine.mythic.core.skills.cinematic;

import java.util.Locale;

/**
 * How a camera leg moves from one point to the next: maps the leg's progress t (0..1) to the
 * blend factor between its two points. CATMULL_ROM is handled by the path itself (it needs the
 * surrounding points) and STEP snaps to the leading point; as plain functions they act as
 * linear and as a hold.
 */
public enum Easing {
	LINEAR {
		@Override
		public double apply(double t) {
			return t;
		}
	},
	STEP {
		@Override
		public double apply(double t) {
			return 0.0;
		}
	},
	SMOOTHSTEP {
		@Override
		public double apply(double t) {
			return t * t * (3.0 - 2.0 * t);
		}
	},
	EASE_IN_QUAD {
		@Override
		public double apply(double t) {
			return t * t;
		}
	},
	EASE_OUT_QUAD {
		@Override
		public double apply(double t) {
			return 1.0 - (1.0 - t) * (1.0 - t);
		}
	},
	EASE_IN_OUT_QUAD {
		@Override
		public double apply(double t) {
			return t < 0.5 ? 2.0 * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 2) / 2.0;
		}
	},
	EASE_IN_CUBIC {
		@Override
		public double apply(double t) {
			return t * t * t;
		}
	},
	EASE_OUT_CUBIC {
		@Override
		public double apply(double t) {
			return 1.0 - Math.pow(1.0 - t, 3);
		}
	},
	EASE_IN_OUT_CUBIC {
		@Override
		public double apply(double t) {
			return t < 0.5 ? 4.0 * t * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 3) / 2.0;
		}
	},
	EASE_IN_SINE {
		@Override
		public double apply(double t) {
			return 1.0 - Math.cos(t * Math.PI / 2.0);
		}
	},
	EASE_OUT_SINE {
		@Override
		public double apply(double t) {
			return Math.sin(t * Math.PI / 2.0);
		}
	},
	EASE_IN_OUT_SINE {
		@Override
		public double apply(double t) {
			return -(Math.cos(Math.PI * t) - 1.0) / 2.0;
		}
	},
	CATMULL_ROM {
		@Override
		public double apply(double t) {
			return t;
		}
	};

	/**
	 * The blend factor for progress t, where t runs from 0 to 1.
	 */
	public abstract double apply(double t);

	/**
	 * The easing named by the string, ignoring case and treating '-' and spaces as '_';
	 * the default for a null, empty or unknown name.
	 */
	public static Easing fromString(String name, Easing def) {
		if (name == null) return def;
		final String key = name.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
		if (key.isEmpty()) return def;
		for (Easing easing : values()) {
			if (easing.name().equals(key)) return easing;
		}
		return def;
	}
}
