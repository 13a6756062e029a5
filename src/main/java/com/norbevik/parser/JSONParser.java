/*
 * Contract for turning one JSON response into a serializable result, allowing a BusinessException.
 */
package com.norbevik.parser;

import com.norbevik.exception.BusinessException;

import java.io.Serializable;

import org.json.JSONObject;

public interface JSONParser<T extends Serializable> extends Serializable {
    public T parse(JSONObject json) throws BusinessException;
}
