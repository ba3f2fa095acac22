package com.dorvivia.game.function;

public interface Action {
    void run();
}
