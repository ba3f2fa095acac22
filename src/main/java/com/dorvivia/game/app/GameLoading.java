package com.dorvivia.game.app;

/** The loading wheel a splash shows over its art while it initialises the game. */
public class GameLoading extends AlertLoading {
}
