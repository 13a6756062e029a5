/*
 * Contract for one serializable remote call: HttpArrayService runs a list of these in order, each
 * returning a serializable result.
 */
package com.norbevik.service;

import android.content.Context;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;

import java.io.Serializable;

public interface HttpCommand extends Serializable {
	public Serializable execute(Context context) throws BusinessException, TransportException;
}
