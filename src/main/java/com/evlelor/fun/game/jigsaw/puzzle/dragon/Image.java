package com.evlelor.fun.game.jigsaw.puzzle.dragon;

/**
 * One row of the game database: a picture, its lock state (0 locked, 1 solved, other values
 * open) and the best time (seconds) and moves per grid size, d* for Slide Mode and s* for Drag
 * Mode. 0 means no score yet.
 */
public class Image {
	int id;
	String name;
	String thumb;
	String detail;
	int locked;
	int d3time, d3moves, d4time, d4moves, d5time, d5moves;
	int s3time, s3moves, s4time, s4moves, s5time, s5moves;
}
