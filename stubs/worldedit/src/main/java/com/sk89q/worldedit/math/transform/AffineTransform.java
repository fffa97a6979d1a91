// Stand-in for the WorldEdit API: com.sk89q.worldedit.math.transform.AffineTransform, a 3x4 matrix.
package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.math.Vector3;

public class AffineTransform implements Transform {

	// Row-major: m00 m01 m02 m03 / m10 m11 m12 m13 / m20 m21 m22 m23
	private final double[] m;

	public AffineTransform() {
		this(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
	}

	public AffineTransform(double m00, double m01, double m02, double m03,
			double m10, double m11, double m12, double m13,
			double m20, double m21, double m22, double m23) {
		this.m = new double[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23 };
	}

	@Override
	public boolean isIdentity() {
		return m[0] == 1 && m[1] == 0 && m[2] == 0 && m[3] == 0
				&& m[4] == 0 && m[5] == 1 && m[6] == 0 && m[7] == 0
				&& m[8] == 0 && m[9] == 0 && m[10] == 1 && m[11] == 0;
	}

	/**
	 * Returns this transform followed by a rotation of theta degrees about the Y axis.
	 */
	public AffineTransform rotateY(double theta) {
		double cot = dCos(theta);
		double sit = dSin(theta);
		return new AffineTransform(cot, 0, sit, 0, 0, 1, 0, 0, -sit, 0, cot, 0).concatenate(this);
	}

	/**
	 * Returns the transform that applies that first and this second.
	 */
	public AffineTransform concatenate(AffineTransform that) {
		double[] a = m;
		double[] b = that.m;
		double[] r = new double[12];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				double v = a[row * 4] * b[col] + a[row * 4 + 1] * b[4 + col] + a[row * 4 + 2] * b[8 + col];
				if (col == 3) {
					v += a[row * 4 + 3];
				}
				r[row * 4 + col] = v;
			}
		}
		return new AffineTransform(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11]);
	}

	@Override
	public Vector3 apply(Vector3 vector) {
		double x = vector.getX();
		double y = vector.getY();
		double z = vector.getZ();
		return Vector3.at(
				m[0] * x + m[1] * y + m[2] * z + m[3],
				m[4] * x + m[5] * y + m[6] * z + m[7],
				m[8] * x + m[9] * y + m[10] * z + m[11]);
	}

	// Exact values for multiples of 90 degrees, so right-angle rotations map blocks onto blocks.
	private static double dCos(double degrees) {
		double d = ((degrees % 360) + 360) % 360;
		if (d == 0) return 1;
		if (d == 90 || d == 270) return 0;
		if (d == 180) return -1;
		return Math.cos(Math.toRadians(degrees));
	}

	private static double dSin(double degrees) {
		double d = ((degrees % 360) + 360) % 360;
		if (d == 0 || d == 180) return 0;
		if (d == 90) return 1;
		if (d == 270) return -1;
		return Math.sin(Math.toRadians(degrees));
	}

	@Override
	public String toString() {
		return "AffineTransform" + java.util.Arrays.toString(m);
	}
}
