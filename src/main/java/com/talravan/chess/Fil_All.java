package com.talravan.chess;

/**
 * The squares a bishop of the opponent threatens: the same as the squares it can move to.
 */
public class Fil_All extends Fil {
}
