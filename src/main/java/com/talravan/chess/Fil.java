package com.talravan.chess;

/**
 * Lists the squares a bishop reaches from one square: Kale's lines, along the four diagonals.
 */
public class Fil extends Kale {
    {
        Yonler = new int[][] {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    }
}
