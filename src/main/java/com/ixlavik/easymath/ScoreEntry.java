/*
 * One score row: player name, difficulty level and correct-answer count.
 */
package com.ixlavik.easymath;

class ScoreEntry {
	public String Name;
	public int level;
	public int nbOperation;
}
