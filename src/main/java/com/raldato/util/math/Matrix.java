/*
 * Wraps a Jama.Matrix behind a small API; times and inverse return new wrappers around new JAMA
 * results, while set changes this matrix in place.
 */
package com.raldato.util.math;

/**
 * A real matrix for the AR projection, on JAMA's.
 */
public class Matrix {

	private final Jama.Matrix matrix;

	public Matrix(double[][] values) {
		this(new Jama.Matrix(values));
	}

	public Matrix(int rows, int columns) {
		this(new Jama.Matrix(rows, columns));
	}

	private Matrix(Jama.Matrix matrix) {
		this.matrix = matrix;
	}

	public static Matrix identity(int rows, int columns) {
		return new Matrix(Jama.Matrix.identity(rows, columns));
	}

	public Matrix times(Matrix other) {
		return new Matrix(matrix.times(other.matrix));
	}

	/**
	 * JAMA throws for a singular square matrix here.
	 */
	public Matrix inverse() {
		return new Matrix(matrix.inverse());
	}

	public void set(int row, int column, double value) {
		matrix.set(row, column, value);
	}

	public double get(int row, int column) {
		return matrix.get(row, column);
	}

	/**
	 * @return whether every element is zero
	 */
	public boolean isZero() {
		// The infinity norm is the largest absolute row sum, which is zero only when every element
		// is zero.
		return matrix.normInf() == 0;
	}
}
