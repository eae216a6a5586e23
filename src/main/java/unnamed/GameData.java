/*
 * Holds the game's static tables as interface constants: path and name pairs for maps and sprites,
 * screen positions for formations, display text written as Unicode escapes, an experience table,
 * and nested byte tables of per-group data. The only computed value is chapterRanges, which is
 * filled by calling initChapterRanges when the interface is first initialized. Every field is
 * implicitly public, static and final, but final only fixes the array reference, so all readers
 * share the same mutable arrays and an element written by one is seen by all. Several tables have
 * matching lengths, six rows or thirteen rows, and those equal lengths are worth keeping when rows
 * are added.
 */
package unnamed;

/**
 * Declares no abstract methods, so a class can implement it purely to reach every constant by
 * simple name.
 */
public interface GameData {
    /**
     * Six rows of {path, name}, where the path is the name with a leading slash, the absolute form
     * used by classpath lookups such as Class.getResourceAsStream. Adding a map means appending a
     * row with both parts, which extends the valid index range past 5.
     */
    String[][] mapFiles = {
            {"/map0.dat", "map0"},
            {"/map1.dat", "map1"},
            {"/map2.dat", "map2"},
            {"/map3.dat", "map3"},
            {"/map4.dat", "map4"},
            {"/map5.dat", "map5"}
    };
    /**
     * Same {path, name} shape as the map rows, but the path here carries no file extension, unlike
     * mapFiles.
     */
    String[] playerSprite = {"/player", "player"};
    String[] effectSprite = {"/effect", "effect"};
    /**
     * Thirteen {path, name} rows indexed 0 to 12; fightEnemySprites below has the same count, so
     * index n in one sits alongside index n in the other.
     */
    String[][] enemySprites = {
            {"/enemy0", "enemy0"}, {"/enemy1", "enemy1"}, {"/enemy2", "enemy2"},
            {"/enemy3", "enemy3"}, {"/enemy4", "enemy4"}, {"/enemy5", "enemy5"},
            {"/enemy6", "enemy6"}, {"/enemy7", "enemy7"}, {"/enemy8", "enemy8"},
            {"/enemy9", "enemy9"}, {"/enemy10", "enemy10"}, {"/enemy11", "enemy11"},
            {"/enemy12", "enemy12"}
    };
    String[][] fightEnemySprites = {
            {"/fightenemy0", "fightenemy0"}, {"/fightenemy1", "fightenemy1"}, {"/fightenemy2", "fightenemy2"},
            {"/fightenemy3", "fightenemy3"}, {"/fightenemy4", "fightenemy4"}, {"/fightenemy5", "fightenemy5"},
            {"/fightenemy6", "fightenemy6"}, {"/fightenemy7", "fightenemy7"}, {"/fightenemy8", "fightenemy8"},
            {"/fightenemy9", "fightenemy9"}, {"/fightenemy10", "fightenemy10"}, {"/fightenemy11", "fightenemy11"},
            {"/fightenemy12", "fightenemy12"}
    };
    /**
     * Six rows, the same count as jobNames, jobDescriptions and heroSkills.
     */
    String[][] fightPlayerSprites = {
            {"/fightplayer0", "fightplayer0"}, {"/fightplayer1", "fightplayer1"},
            {"/fightplayer2", "fightplayer2"}, {"/fightplayer3", "fightplayer3"},
            {"/fightplayer4", "fightplayer4"}, {"/fightplayer5", "fightplayer5"}
    };
    /**
     * Three values, 0xeb, 0x104 and 0x11d, that is 235, 260 and 285 in decimal, spaced 25 apart.
     */
    int[] columnX = {0xeb, 0x104, 0x11d};
    /**
     * Five values, 115, 143, 171, 199 and 227 in decimal, spaced 28 apart; the count matches the
     * five slots of each formation below.
     */
    int[] rowY = {0x73, 0x8f, 0xab, 0xc7, 0xe3};
    /**
     * Four formations of five slots, each slot being {a columnX value, rowY[slot], 60, rowY[slot]
     * again}; only the column varies between formations. For example formation 1 slot 0 is
     * {columnX[0], rowY[0], 60, rowY[0]}, which gives {235, 115, 60, 115}. These initializers read
     * columnX and rowY by simple name, so this field must stay declared after them, because Java
     * rejects such forward references in field initializers.
     */
    int[][][] formationSlots = {
            {
                    {columnX[1], rowY[0], 60, rowY[0]},
                    {columnX[1], rowY[1], 60, rowY[1]},
                    {columnX[1], rowY[2], 60, rowY[2]},
                    {columnX[1], rowY[3], 60, rowY[3]},
                    {columnX[1], rowY[4], 60, rowY[4]}
            },
            {
                    {columnX[0], rowY[0], 60, rowY[0]},
                    {columnX[1], rowY[1], 60, rowY[1]},
                    {columnX[1], rowY[2], 60, rowY[2]},
                    {columnX[2], rowY[3], 60, rowY[3]},
                    {columnX[2], rowY[4], 60, rowY[4]}
            },
            {
                    {columnX[2], rowY[0], 60, rowY[0]},
                    {columnX[1], rowY[1], 60, rowY[1]},
                    {columnX[0], rowY[2], 60, rowY[2]},
                    {columnX[1], rowY[3], 60, rowY[3]},
                    {columnX[2], rowY[4], 60, rowY[4]}
            },
            {
                    {columnX[2], rowY[0], 60, rowY[0]},
                    {columnX[1], rowY[1], 60, rowY[1]},
                    {columnX[1], rowY[2], 60, rowY[2]},
                    {columnX[1], rowY[3], 60, rowY[3]},
                    {columnX[2], rowY[4], 60, rowY[4]}
            }
    };
    /**
     * Six escaped display strings; the count matches fightPlayerSprites, jobDescriptions and
     * heroSkills.
     */
    String[] jobNames = {"\u6218\u58eb", "\u523a\u5ba2", "\u5c04\u624b", "\u836f\u5e08", "\u9053\u58eb", "\u6cd5\u5e08"};
    /**
     * Six escaped strings, one for each index of jobNames.
     */
    String[] jobDescriptions = {
            "\u5929\u751f\u7684\u8089\u76fe\uff0c\u76ae\u7c97\u8089\u539a\uff0c\u8fd8\u4f1a\u9a82\u4eba\u3002",
            "\u6b66\u827a\u8d85\u7fa4\uff0c\u767e\u4e07\u519b\u4e2d\u53d6\u4e0a\u5c06\u9996\u7ea7\u5982\u63a2\u56ca\u53d6\u7269\u3002",
            "\u767e\u53d1\u767e\u4e2d\u3001\u767e\u6b65\u7a7f\u6768\uff0c\u54b3..\u54b3..\u8bf4\u7684\u5c31\u662f\u6211\u3002",
            "\u7f8e\u4e3d\u7684\u9635\u524d\u836f\u5e08\uff0c\u53ef\u4ee5\u6218\u6597\u4e2d\u4e3a\u961f\u53cb\u52a0\u8840\u3002",
            "\u65e9\u5e74\u5e08\u4ece\u5de6\u6148\uff0c\u5b66\u4e86\u4e00\u4e9b\u5996\u672f\u3002",
            "\u59dc\u5b50\u7259\u7684\u8868\u5f1f\u7684\u5927\u8205\u54e5\u7684\u4e08\u6bcd\u5a18\u7684\u5e08\u5f1f\uff0c\u7565\u61c2\u4ed9\u672f\u3002"
    };
    /**
     * Six rows of ten escaped strings, laid out as five pairs per row: pair k sits at indices 2k
     * and 2k+1, so the fourth pair of row 2 is at 6 and 7. Adding to a row means adding two
     * strings to keep the pairing even.
     */
    String[][] heroSkills = {
            {
                    "\u8df5\u8e0f", "\u6e85\u8d77\u4e00\u6761\u95ea\u7535\uff0c\u653b\u51fb\u6240\u6709\u654c\u4eba",
                    "\u5632\u8bbd", "\u63d0\u9ad8\u6307\u5b9a\u654c\u4eba\u5bf9\u4f60\u7684\u4ec7\u6068",
                    "\u7fa4\u5632", "\u63d0\u9ad8\u6240\u6709\u654c\u4eba\u5bf9\u4f60\u7684\u4ec7\u6068",
                    "\u76fe\u51fb", "\u51fb\u6655\u4e00\u4e2a\u76ee\u6807",
                    "\u91cd\u51fb", "\u8f6e\u5706\u4e86\u80f3\u818a\uff0c\u6253\u5f97\u5f88\u75bc"
            },
            {
                    "\u95f7\u68cd", "\u51fb\u6655\u4e00\u4e2a\u76ee\u6807",
                    "\u7f34\u68b0", "\u4f7f\u76ee\u6807\u4e0b\u4e00\u56de\u5408\u653b\u51fb\u4f24\u5bb3\u964d\u4f4e30%",
                    "\u5f71\u88ad", "\u653b\u654c\u4e8e\u4e0d\u5907\uff0c\u666e\u901a\u653b\u51fb\u4f24\u5bb3\u63d0\u9ad8",
                    "\u80c6\u602f", "\u964d\u4f4e\u6240\u6709\u654c\u4eba\u5bf9\u81ea\u5df1\u7684\u4ec7\u6068",
                    "\u5f71\u9041", "\u5f53\u524d\u56de\u5408\u514d\u53d7\u654c\u4eba\u653b\u51fb"
            },
            {
                    "\u4e71\u5c04", "\u5bf9\u6240\u6709\u654c\u4eba\u4e00\u987f\u731b\u5c04",
                    "\u6bd2\u7bad", "\u9644\u5e26\u6bd2\u7d20\u4f24\u5bb3\uff0c\u6301\u7eed3\u4e2a\u56de\u5408",
                    "\u72e1\u8fa9", "\u4e0b\u6b21\u653b\u51fb\u9020\u6210\u4ec7\u6068\u8f6c\u79fb\u5230\u6307\u5b9a\u961f\u53cb",
                    "\u8fde\u5f29", "\u8fde\u7eed\u5411\u654c\u4eba\u653b\u51fb2\u6b21",
                    "\u5047\u6b7b", "\u6211\u6b7b\u4e86\uff0c\u522b\u6253\u6211\u4e86"
            },
            {
                    "\u6cbb\u7597", "\u4e3a\u5355\u4e2a\u961f\u53cb\u52a0\u8840",
                    "\u7977\u544a", "\u4e3a\u6240\u6709\u961f\u53cb\u52a0\u8840",
                    "\u5fcf\u6094", "\u6c38\u4e45\u51bb\u7ed3\u76ee\u6807\uff0c\u76f4\u5230\u53d7\u5230\u653b\u51fb",
                    "\u590d\u751f", "\u590d\u6d3b\u4e00\u4e2a\u961f\u53cb",
                    "\u5723\u76fe", "\u4e3a\u961f\u53cb\u52a0\u4e00\u9632\u62a4\u76fe"
            },
            {
                    "\u8bc5\u5492", "\u654c\u4eba\u53d7\u5230\u8bc5\u5492\uff0c\u6301\u7eed3\u56de\u5408",
                    "\u708e\u7206", "\u706b\u82d7\u4ece\u654c\u4eba\u811a\u4e0b\u55b7\u51fa\u3002",
                    "\u5974\u5f79", "\u9501\u4f4f\u654c\u4eba\uff0c\u4f7f\u4ed6\u4e0b\u4e00\u56de\u5408\u4e0d\u80fd\u64cd\u4f5c",
                    "\u727a\u7272", "\u820d\u5f0330%\u8840\u91cf\uff0c\u4f7f\u8be5\u56de\u5408\u4f24\u5bb3\u63d0\u9ad8\u4e00\u500d",
                    "\u8f6c\u79fb", "\u6307\u5b9a\u4e00\u4e2a\u961f\u53cb\u6765\u62b5\u6321\u8be5\u56de\u5408\u6240\u53d7\u4f24\u5bb3"
            },
            {
                    "\u53d8\u5f62", "\u5c06\u76ee\u6807\u53d8\u6210\u4e00\u53ea\u8822\u732a\uff0c\u8822\u5230\u4e0d\u77e5\u9053\u52a8",
                    "\u51b0\u7bad", "\u9b54\u6cd5\u7bad\uff0c\u6bd4\u771f\u7bad\u8fd8\u8981\u5389\u5bb3",
                    "\u66b4\u96ea", "\u6f2b\u5929\u96ea\u7403\u843d\u5230\u654c\u4eba\u5934\u4e0a",
                    "\u5c4f\u969c", "\u7ad6\u8d77\u4e00\u4e2a\u5bd2\u51b0\u5c4f\u969c\uff0c\u62b5\u6321\u672c\u56de\u5408\u4efb\u4f55\u653b\u51fb",
                    "\u523a\u9aa8", "\u4f7f\u76ee\u6807\u672c\u56de\u5408\u6240\u53d7\u4f24\u5bb3\u63d0\u9ad850%"
            }
    };
    /**
     * Seven rows holding one escaped string each, one more row than mapFiles has entries.
     */
    String[][] storyDialogs = {
            {
                    "\u8463\u5353\u5165\u671d\u4e71\u653f\uff0c\u6027\u6b8b\u5fcd\u4e0d\u4ec1\uff0c\u9042\u4ee5\u4e25\u5211\u534f\u4f17\uff0c\u775a\u7726\u4e4b\u9699\u5fc5\u6273\uff0c\u4eba\u4e0d\u81ea\u4fdd\uff0c\u8bf7\u5c06\u519b\u94f2\u9664\u56fd\u8d3c\uff01"
            },
            {
                    "\u6dee\u5357\u8881\u672f\u65e0\u89c6\u6c49\u738b\u671d\uff0c\u5984\u81ea\u79f0\u5e1d\uff0c\u5341\u6076\u4e0d\u8d66\uff0c\u4eba\u4eba\u5f97\u800c\u8bdb\u4e4b\uff01\u5c06\u519b\u662f\u5426\u613f\u610f\u73b0\u5728\u5c31\u53bb\u527f\u706d\u8881\u672f\uff1f"
            },
            {
                    "\u8881\u7ecd\u4e3e\u5175\u5357\u4e0b\uff0c\u6765\u52bf\u51f6\u731b\uff0c\u66f9\u64cd\u5916\u5883\u56f0\u96be\uff0c\u524d\u65b9\u5175\u5c11\u7cae\u7f3a\u3002\u5c06\u519b\u662f\u5426\u613f\u610f\u52a9\u64cd\u7834\u654c\uff1f"
            },
            {
                    "\u5173\u7fbd\u4e0d\u5fd8\u6545\u4e3b\uff0c\u5343\u91cc\u5355\u9a91\u5bfb\u7687\u53d4\u3002\u56e0\u62a4\u9001\u8f66\u4ed7\uff0c\u4e00\u8def\u51f6\u9669\u3002\u5c06\u519b\u662f\u5426\u613f\u610f\u52a9\u5173\u7fbd\u4e00\u81c2\u4e4b\u529b\uff1f"
            },
            {
                    "\u5218\u5907\u5f62\u52bf\u5b64\u5371\uff0c\u5e26\u9886\u4eba\u9a6c\u548c\u4e0d\u613f\u964d\u7684\u8346\u5dde\u5b98\u5175\u53ca\u767e\u59d3\u5411\u8346\u5dde\u91cd\u9547\u6c5f\u9675\u8f6c\u79fb\u3002\u66f9\u5175\u5c06\u81f3\uff0c\u5f62\u52bf\u5371\u673a\uff0c\u5c06\u519b\u662f\u5426\u613f\u610f\u63a9\u62a4\u5218\u5907\u64a4\u79bb\uff1f"
            },
            {
                    "\u66f9\u64cd\u516b\u5341\u4e07\u5927\u519b\u5357\u4e0b\uff0c\u5b59\u5218\u52bf\u5355\uff0c\u6050\u4e0d\u80fd\u654c\u3002\u5c06\u519b\u662f\u5426\u613f\u610f\u52a9\u5b59\u5218\u4e00\u81c2\u4e4b\u529b\uff1f"
            },
            {
                    "\u5c06\u519b\u8981\u53bb\u54ea\u91cc\uff1f"
            }
    };
    /**
     * A one-element array rather than a bare String, giving it the same shape as each dialog row
     * above.
     */
    String[] victoryMessage = {"\u606d\u559c\u5c06\u519b\u65d7\u5f00\u5f97\u80dc!!"};
    /**
     * Six int pairs, matching the number of mapFiles rows.
     */
    int[][] missionPositions = {
            {31, 75}, {216, 138}, {189, 49},
            {138, 82}, {107, 175}, {148, 199}
    };
    /**
     * Two escaped strings, so any index into it must be 0 or 1.
     */
    String[] hireStatusNames = {"\u672a\u96c7\u4f63", "\u5df2\u96c7\u4f63"};
    /**
     * Not a compile-time constant; the same pairs initChapterRanges builds, written out because
     * the host's class rewriter (ASM 3.1) cannot call a static interface method.
     */
    byte[][] chapterRanges = {{1, 6}, {5, 11}, {10, 16}, {15, 21}, {20, 26}, {25, 30}};
    /**
     * Six byte pairs; byte holds -128 to 127, so values such as 98 fit, but anything above 127
     * would need a wider type.
     */
    byte[][] playerStartTiles = {
            {9, 20}, {29, 49}, {0, 48}, {13, 98}, {2, 0}, {67, 29}
    };
    /**
     * Six rows of differing length, from one entry in row 1 to eighteen in row 3, so code walking
     * a row has to use that row's own length.
     */
    byte[][] walkableTiles = {
            {1, 2}, {1}, {10}, {1, 2, 6, 7, 8, 9, 13, 14, 15, 16, 20, 21, 22, 23, 24, 25, 26, 27},
            {17, 4, 5, 28, 9, 10, 14, 15}, {21, 19, 11, 12, 10, 9, 8, 18, 1, 2, 3, 19, 7}
    };
    /**
     * Thirty-one thresholds, strictly increasing from 0 to 40000, so the last valid index is 30.
     * The type is int because most values exceed the byte range used by the neighbouring tables.
     */
    int[] expThresholds = {0, 200, 240, 280, 350, 420, 500, 600, 720, 860, 1050, 1250, 1500, 1800, 2200, 2600, 3200, 3800, 4500, 5300, 6500, 7800, 9300, 12000, 14500, 16000, 19000, 22000, 25500, 30000, 40000};
    /**
     * Eleven names, build0 to build10, with no leading slash, unlike the sprite paths.
     */
    String[] buildNames = {"build0", "build1", "build2", "build3", "build4", "build5", "build6", "build7", "build8", "build9", "build10"};
    /**
     * Six rows of byte values from 0 to 10; rows 1, 4 and 5 hold the same pair {0, 1}.
     */
    byte[][] stageBuildingKinds = {
            {5, 6, 7, 8, 9, 10}, {0, 1}, {3, 4}, {2}, {0, 1}, {0, 1}
    };
    /**
     * Six rows of three-byte entries. Rows 4 and 5 are zero-length arrays, not null, so a loop
     * over them runs zero times and their length reads as 0 instead of throwing
     * NullPointerException.
     */
    byte[][][] buildingPlacements = {
            {
                    {2, 5, 5}, {8, 6, 5}, {2, 5, 5}, {13, 6, 5}, {15, 6, 5}, {12, 14, 5}, {8, 6, 6},
                    {14, 5, 7}, {14, 6, 8}, {3, 14, 9}, {5, 13, 9}, {11, 16, 9}, {14, 16, 9},
                    {11, 10, 9}, {14, 10, 9}, {3, 10, 9}, {6, 10, 9}, {2, 11, 10}
            },
            {{44, 19, 0}, {23, 21, 0}, {25, 25, 1}, {36, 30, 1}},
            {
                    {3, 40, 3}, {3, 40, 3}, {16, 37, 3}, {0, 31, 3}, {7, 17, 3}, {8, 5, 3},
                    {7, 38, 4}, {13, 40, 4}, {13, 40, 4}, {13, 24, 4}, {14, 17, 4}
            },
            {{12, 3, 2}, {15, 25, 2}, {21, 48, 2}, {4, 71, 2}, {20, 88, 2}},
            new byte[0][], new byte[0][]
    };
    /**
     * Thirty-four escaped strings; every third-column value in unitData, which runs from 0 to 33,
     * falls inside this index range.
     */
    String[] characterNames = {"\u8463\u5353", "\u90ed\u6c5c", "\u674e\u5095", "\u8881\u672f", "\u7eaa\u7075", "\u5f20\u52cb", "\u8881\u7ecd", "\u6df3\u4e8e\u743c", "\u5f20\u988c", "\u9ad8\u89c8", "\u989c\u826f", "\u6587\u4e11", "\u5b54\u79c0", "\u97e9\u798f", "\u5b5f\u5766", "\u535e\u559c", "\u738b\u690d", "\u79e6\u742a", "\u590f\u4faf\u60c7", "\u674e\u5178", "\u5415\u65f7", "\u5415\u7fd4", "\u5f20\u5141", "\u8521\u7441", "\u6587\u8058", "\u66f9\u4ec1", "\u5f90\u6643", "\u5f20\u8fbd", "\u66f9\u64cd", "\u8bb8\u891a", "", "", "", ""};
    /**
     * Six rows of byte values from 0 to 12, exactly the index range of the thirteen enemySprites
     * rows.
     */
    byte[][] stageEnemyTypes = {
            {0, 8, 9}, {1, 7, 10}, {2, 7, 11}, {7, 8, 12}, {3, 7, 12}, {4, 5, 6, 7, 8, 12}
    };
    /**
     * Six groups of six-byte rows. In each row the fourth byte is either -1 or 0 to 3. Rows with 0
     * to 3 there count their third byte upward from 0 to 29 across the groups, while rows with -1
     * use 30 to 33. For example group 1 starts with {12, 19, 3, 0, 11, 1}. The sixth byte never
     * exceeds 12, and every value lies between -1 and 96, inside the byte range.
     */
    byte[][][] unitData = {
            {
                    {8, 1, 0, 1, 6, 0}, {6, 3, 1, 1, 4, 8}, {11, 3, 2, 1, 4, 8},
                    {8, 17, 30, -1, 2, 9}, {9, 13, 30, -1, 3, 9}, {8, 9, 30, -1, 4, 9},
                    {4, 9, 30, -1, 4, 9}, {16, 19, 30, -1, 1, 9}, {16, 14, 30, -1, 2, 9},
                    {1, 14, 30, -1, 3, 9}, {6, 7, 30, -1, 4, 9}, {11, 7, 30, -1, 4, 9},
                    {1, 10, 30, -1, 3, 9}, {14, 9, 30, -1, 3, 9}, {1, 19, 30, -1, 1, 9},
                    {16, 10, 30, -1, 4, 9}
            },
            {
                    {12, 19, 3, 0, 11, 1}, {2, 25, 4, 3, 9, 7}, {38, 46, 5, 0, 9, 7},
                    {29, 44, 31, -1, 9, 10}, {17, 43, 31, -1, 9, 10}, {9, 43, 31, -1, 9, 10},
                    {9, 29, 31, -1, 9, 10}, {18, 36, 31, -1, 9, 10}, {35, 33, 31, -1, 9, 10},
                    {39, 37, 31, -1, 9, 10}, {45, 23, 31, -1, 9, 10}, {29, 15, 31, -1, 9, 10},
                    {34, 7, 31, -1, 9, 10}, {22, 7, 31, -1, 9, 10}
            },
            {
                    {12, 1, 6, 1, 16, 2}, {17, 44, 7, 2, 11, 7}, {17, 29, 8, 1, 12, 7},
                    {5, 21, 9, 2, 12, 7}, {24, 23, 10, 2, 13, 7}, {13, 13, 11, 3, 13, 7},
                    {3, 44, 32, -1, 10, 11}, {9, 44, 32, -1, 10, 11}, {23, 41, 32, -1, 10, 11},
                    {23, 36, 32, -1, 11, 11}, {19, 32, 32, -1, 11, 11}, {12, 30, 32, -1, 11, 11},
                    {8, 32, 32, -1, 12, 11}, {8, 21, 32, -1, 12, 11}, {12, 20, 32, -1, 12, 11},
                    {17, 20, 32, -1, 13, 11}, {21, 22, 32, -1, 13, 11}, {26, 20, 32, -1, 13, 11},
                    {26, 15, 32, -1, 14, 11}, {21, 12, 32, -1, 14, 11}, {17, 7, 32, -1, 14, 11},
                    {7, 10, 32, -1, 15, 11}, {21, 3, 32, -1, 15, 11}, {4, 5, 32, -1, 15, 11}
            },
            {
                    {21, 90, 12, 1, 17, 7}, {5, 73, 13, 1, 16, 8}, {5, 73, 14, 1, 16, 7},
                    {22, 50, 15, 1, 19, 7}, {16, 27, 16, 1, 20, 8}, {13, 5, 17, 1, 21, 7},
                    {13, 96, 33, -1, 17, 12}, {19, 94, 33, -1, 17, 12}, {19, 84, 33, -1, 17, 12},
                    {11, 81, 33, -1, 17, 12}, {6, 78, 33, -1, 17, 12}, {11, 68, 33, -1, 18, 12},
                    {15, 63, 33, -1, 18, 12}, {15, 53, 33, -1, 18, 12}, {19, 44, 33, -1, 18, 12},
                    {6, 44, 33, -1, 18, 12}, {6, 34, 33, -1, 19, 12}, {21, 22, 33, -1, 19, 12},
                    {21, 13, 33, -1, 19, 12}, {13, 12, 33, -1, 19, 12}
            },
            {
                    {23, 48, 18, 0, 26, 3}, {13, 29, 19, 2, 24, 7}, {22, 8, 20, 3, 22, 7},
                    {18, 20, 21, 0, 22, 7}, {6, 2, 33, -1, 21, 12}, {17, 5, 33, -1, 21, 12},
                    {20, 11, 33, -1, 21, 12}, {20, 16, 33, -1, 22, 12}, {12, 21, 33, -1, 22, 12},
                    {15, 34, 33, -1, 22, 12}, {20, 40, 33, -1, 23, 12}
            },
            {
                    {29, 21, 22, 3, 30, 8}, {53, 69, 23, 3, 30, 8}, {7, 16, 24, 1, 30, 7},
                    {16, 21, 25, 2, 30, 7}, {14, 6, 26, 1, 31, 7}, {43, 16, 27, 1, 31, 4},
                    {34, 1, 28, 1, 32, 5}, {34, 1, 29, 1, 31, 6}, {2, 25, 33, -1, 29, 12},
                    {7, 25, 33, -1, 29, 12}, {11, 25, 33, -1, 29, 12}, {15, 25, 33, -1, 29, 12},
                    {19, 25, 33, -1, 29, 12}, {23, 25, 33, -1, 29, 12}, {27, 25, 33, -1, 29, 12},
                    {31, 25, 33, -1, 29, 12}, {35, 25, 33, -1, 29, 12}, {39, 25, 33, -1, 29, 12},
                    {43, 25, 33, -1, 29, 12}, {47, 25, 33, -1, 29, 12}, {51, 25, 33, -1, 29, 12},
                    {55, 25, 33, -1, 29, 12}, {59, 25, 33, -1, 29, 12}, {63, 25, 33, -1, 29, 12},
                    {67, 25, 33, -1, 29, 12}, {63, 21, 33, -1, 29, 12}, {59, 21, 33, -1, 29, 12},
                    {47, 21, 33, -1, 29, 12}, {43, 21, 33, -1, 29, 12}, {34, 21, 33, -1, 29, 12},
                    {24, 21, 33, -1, 29, 12}, {7, 21, 33, -1, 29, 12}, {1, 21, 33, -1, 29, 12},
                    {1, 14, 33, -1, 29, 12}, {14, 14, 33, -1, 29, 12}, {18, 14, 33, -1, 29, 12},
                    {25, 14, 33, -1, 29, 12}, {34, 14, 33, -1, 29, 12}, {39, 15, 33, -1, 29, 12},
                    {43, 14, 33, -1, 29, 12}, {48, 16, 33, -1, 29, 12}, {53, 16, 33, -1, 29, 12},
                    {57, 16, 33, -1, 29, 12}, {53, 12, 33, -1, 29, 12}, {48, 11, 33, -1, 29, 12},
                    {57, 11, 33, -1, 29, 12}, {63, 14, 33, -1, 29, 12}, {69, 14, 33, -1, 29, 12},
                    {56, 7, 33, -1, 29, 12}, {49, 6, 33, -1, 29, 12}, {34, 7, 33, -1, 29, 12}
            }
    };
    /**
     * Thirty four-int entries whose fourth value is always 13 and whose second value steps 0, 13,
     * 26, 39, 52, so each strip starts 13 past the one before. Within a strip the first value
     * mostly advances by the previous entry's third value. For example {0, 13, 63, 13} is followed
     * by first value 63, then 63 + 24 = 87.
     */
    int[][] tileRects = {
            {0, 0, 26, 13}, {26, 0, 25, 13}, {51, 0, 25, 13}, {76, 0, 25, 13}, {101, 0, 25, 13},
            {126, 0, 25, 13}, {0, 13, 63, 13}, {63, 13, 24, 13}, {87, 13, 37, 13}, {124, 13, 26, 13},
            {0, 26, 25, 13}, {25, 26, 25, 13}, {51, 26, 25, 13}, {76, 26, 25, 13}, {101, 26, 25, 13},
            {126, 26, 25, 13}, {0, 39, 13, 13}, {13, 39, 12, 13}, {25, 39, 12, 13}, {37, 39, 13, 13},
            {50, 39, 12, 13}, {62, 39, 13, 13}, {75, 39, 25, 13}, {100, 39, 25, 13}, {125, 39, 25, 13},
            {0, 52, 25, 13}, {25, 52, 25, 13}, {50, 52, 25, 13}, {75, 52, 25, 13}, {100, 52, 25, 13}
    };

    /**
     * Builds a new array on every call, and within this interface only the chapterRanges
     * initializer calls it, so that field keeps the one instance it made. Static methods in an
     * interface are implicitly public, so other code can call it to get a separate copy.
     */
    static byte[][] initChapterRanges() {
        String[] ss0 = {"\u8463\u5353\u4e4b\u6b7b", "\u527f\u706d\u8881\u672f", "\u5b98\u6e21\u4e4b\u6218", "\u8fc7\u4e94\u5173\u65a9\u516d\u5c06", "\u8840\u6218\u957f\u5742", "\u706b\u70e7\u8d64\u58c1"};
        // Six byte pairs whose first values are 1, 5, 10, 15, 20 and 25 and whose second values
        // are 6, 11, 16, 21, 26 and 30. Each pair's first value is at most the previous pair's
        // second value, for example 5 ≤ 6 and 10 ≤ 11.
        return new byte[][]{{1, 6}, {5, 11}, {10, 16}, {15, 21}, {20, 26}, {25, 30}};
    }
}
