/*
 * The two connection states a seat can be in, unpaired and paired.
 */
package com.zenritec.rave.ife.constants;

public enum ConnectionState {
    UNPAIRED, PAIRED
}
