/*
 * Contract for a serializable background job: ASyncService deserializes it, calls execute with the
 * application context and returns its result.
 */
package com.norbevik.service;

import android.content.Context;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;

import java.io.Serializable;

public interface ASyncCommand extends Serializable {
	public Serializable execute(Context context) throws BusinessException, TransportException;
}
