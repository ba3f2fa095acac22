package com.dorvivia.game.fat.aar;

public final class R {
    public static final class xml {
        public static final int com_dorvivia_game_file_provider=0x7f0e0001;
    }
}
