/*
 * A sticker record. FID and LEVELS have setters only, while the id, name, file path and resource
 * id have getters only, so callers set the level to request and read the rest back.
 */
package com.jallenex.struct;

/**
 * A sticker or sticker group. An empty NAME is a built-in sticker drawn from the resource srcid;
 * FID and LEVELS select the level of the sticker tree to load.
 */
public class TietuItem {
	public long IDREAL;
	public String NAME;
	public String FPATH;
	public int srcid;
	public int FID;
	public int LEVELS;

	public long getIDREAL() {
		return IDREAL;
	}

	public String getNAME() {
		return NAME;
	}

	public String getFPATH() {
		return FPATH;
	}

	public int getSrcid() {
		return srcid;
	}

	public void setFID(int FID) {
		this.FID = FID;
	}

	public void setLEVELS(int LEVELS) {
		this.LEVELS = LEVELS;
	}
}
