package com.talravan.chess;

/**
 * The squares a rook of the opponent threatens: the same as the squares it can move to.
 */
public class Kale_All extends Kale {
}
