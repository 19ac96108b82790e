package ar.com.seldato.pelmerix;

import com.artifex.mupdf.MuPDFDir;

/**
 * Esta clase permite mantener objetos en onRetainInstance.
 *
 */
public class RetainHolder {
    /**
     * Stays null until a caller assigns it.
     */
    public MuPDFDir core;
    /**
     * Defaults to 0 until assigned.
     */
    public long issueOpenedSecs;

}
