package com.dorvivia.game.function;

public interface Consumer<T> {
    void accept(T t);
}
