/*
 * Checks the polyline decoder on a three-point encoded line, and the Matrix inverse, product and
 * zero test.
 */
package com.raldato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.raldato.util.math.Matrix;

import java.util.List;

import org.junit.Test;

public class GeometryTest {

    @Test
    public void decodesAnEncodedPolyline() {
        // Points are read from the string in turn; the checks take one coordinate of each.
        List<LatLng> points = PolylineDecoder.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
    }

    @Test
    public void matrixInverseUndoesTheMatrix() {
        // Determinant 2*(3*4-0*1) - 0 + 1*(1*1-3*0) = 25, so the matrix is invertible and m times
        // its inverse must give the identity within 1e-12.
        Matrix m = new Matrix(new double[][] { { 2, 0, 1 }, { 1, 3, 0 }, { 0, 1, 4 } });
        Matrix product = m.times(m.inverse());
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j ? 1 : 0, product.get(i, j), 1e-12);
            }
        }
        // A new 3 by 3 Matrix counts as zero; the identity does not.
        assertTrue(new Matrix(3, 3).isZero());
        assertFalse(Matrix.identity(3, 3).isZero());
    }
}
