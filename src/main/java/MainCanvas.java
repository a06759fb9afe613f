/*
 * Runs the game's front-end menus on a full-screen canvas: two splash logos, an image-based main
 * menu, a five-slot profile list, a music and vibration settings page, an about page, a delete
 * confirmation and a "slots full" notice. A background thread loops every 20 ms, recording the
 * time, polling keys and repainting. pollKeys and keyReleased both set the action code and call
 * handleSelect, which moves between screen codes using cursor and action. paint draws by screen
 * code, and for some codes it hands control to Racha3D or clears running. When the loop ends,
 * shutdown closes the profile store, paints the loading screen and may start the game.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class MainCanvas extends GameCanvas implements Runnable {
    private Profile selectedProfile;
    private long startTime;
    private long currentTime;
    private Image studioLogo;
    private Image gameLogo;
    private Image overlayImage;
    private Image backgroundImage;
    private Image okIcon;
    private Image backIcon;
    /**
     * Indexed by the main-menu cursor; the loading loop reads menuSelectedImagePaths with the same
     * indices, so that array must be at least as long as menuImagePaths.
     */
    private Image[] menuImages = new Image[MenuData.menuImagePaths.length];
    private Image[] menuSelectedImages = new Image[MenuData.menuSelectedImagePaths.length];
    private Sprite arrowRight = null;
    private Sprite arrowLeft = null;
    private Image arrowImage = null;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean firePressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    /**
     * Cleared by paint or handleSelect; the run loop then exits and calls shutdown.
     */
    private boolean running = true;
    /**
     * musicOn and vibrationOn are local copies edited on the settings screen; handleSelect either
     * writes them back to Racha3D or reloads them from it.
     */
    private boolean musicOn;
    private boolean vibrationOn;
    private ProfileStore profiles;
    /**
     * Record ids from ProfileStore for the five visible rows; -1 marks an empty row.
     * loadProfileSlots fills it when the profile list is opened.
     */
    private int[] profileSlots = new int[5];
    /**
     * Screen codes as used below: 1000 main menu, 1001 profile list, 1002 new profile, 1003
     * settings, 1004 help, 1005 about, 1006 exit, 1007 delete confirmation, 1008 slots full, 2003
     * loading.
     */
    private int screen = 1000;
    private int cursor = 0;
    /**
     * 10 comes from the left soft key, 11 from fire or the right soft key, and -8 from the clear
     * key; handleSelect reads it to decide back, confirm or delete.
     */
    private int action = 10;
    private Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font defaultFont = Font.getDefaultFont();
    private Sprite fontSprite;
    private Sprite boldSprite;
    private int canvasWidth;
    private int canvasHeight;
    private int anchor = Graphics.TOP | Graphics.LEFT;
    public Thread thread;

    public MainCanvas() {
        super(true);
        this.musicOn = Racha3D.isMusicEnabled();
        this.vibrationOn = Racha3D.isVibrationEnabled();
        this.fontSprite = new Sprite(ImageLoader.loadImage("/fontes.png"), 6, 9);
        this.boldSprite = new Sprite(ImageLoader.loadImage("/bold.png"), 8, 12);
        this.studioLogo = ImageCache.getImage("/benderlogo.png");
        this.gameLogo = ImageCache.getImage("/gamelogo.png");
        this.overlayImage = ImageCache.getImage("/blend.png");
        this.backgroundImage = ImageCache.getImage("/gamelogo.png");
        this.okIcon = ImageCache.getImage("/ok.png");
        this.backIcon = ImageCache.getImage("/back.png");
        Image arrow = ImageCache.getImage("/seta.png");
        // Centres the arrow on the background width. For example, a 176 px background and an 8 px
        // arrow give 84, so the right arrow sits at x 108 and the mirrored left arrow at x 76.
        int centerX = this.backgroundImage.getWidth() / 2 - arrow.getWidth() / 2;
        this.arrowImage = arrow;
        this.arrowRight = new Sprite(arrow);
        this.arrowRight.setPosition(centerX + 24, 150);
        this.arrowLeft = new Sprite(arrow);
        this.arrowLeft.setPosition(centerX - 8, 150);
        // The left arrow is mirrored so that it faces the other way.
        this.arrowLeft.setTransform(Sprite.TRANS_MIRROR);

        for(int i = 0; i < MenuData.menuImagePaths.length; ++i) {
            this.menuImages[i] = ImageCache.getImage(MenuData.menuImagePaths[i]);
            this.menuSelectedImages[i] = ImageCache.getImage(MenuData.menuSelectedImagePaths[i]);
        }

        // Anchors both the splash timing in paint and the 4000 ms input gate in handleSelect.
        this.startTime = System.currentTimeMillis();
        this.canvasHeight = this.getHeight();
        this.canvasWidth = this.getWidth();
        this.profiles = new ProfileStore("DragRaceBD");
        // The thread is started last so every field it reads is already set.
        this.setFullScreenMode(true);
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * currentTime is written by the run thread, so the splash phase shown depends on the last loop
     * tick rather than on the paint call itself.
     */
    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        // Two splash screens, two seconds each, shown only on the first start
        if (this.currentTime - this.startTime < 2000L && !Racha3D.introShown) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.drawImage(this.studioLogo, this.getWidth() / 2 - this.studioLogo.getWidth() / 2, this.getHeight() / 2 - this.studioLogo.getHeight() / 2, this.anchor);
        } else if (this.currentTime - this.startTime < 4000L && !Racha3D.introShown) {
            g.drawImage(this.gameLogo, 0, 0, this.anchor);
        } else {
            // introShown is static on Racha3D, so canvases created later skip the splash, although
            // handleSelect still ignores input for their first 4000 ms.
            if (!Racha3D.introShown) {
                Racha3D.introShown = true;
            }

            g.drawImage(this.backgroundImage, 0, 0, this.anchor);
            this.drawOverlay(g);
            int startY;
            String[] info;
            switch(this.screen) {
            // Rows are 17 px apart from y 93, and the highlighted image is drawn over its plain
            // one; for example, cursor 2 lands at y 127.
            case 1000:
                for(int i = 0; i < MenuData.menuImagePaths.length; ++i) {
                    g.drawImage(this.menuImages[i], 54, 93 + 17 * i, this.anchor);
                }

                g.drawImage(this.menuSelectedImages[this.cursor], 54, 93 + 17 * this.cursor, this.anchor);
                break;
            case 1001:
                // Profile rows are 20 px apart from y 94, matching drawProfiles; for example,
                // cursor 3 puts the arrow at y 154.
                startY = 94 + 20 * this.cursor;
                g.drawImage(this.arrowImage, 1, startY, 0);

                for(int i = 0; i < 5; ++i) {
                    g.drawString("" + (i + 1) + ": ", 15, 94 + 20 * i, 0);
                }

                this.drawProfiles(g);
                g.drawImage(this.backIcon, 1, this.backgroundImage.getHeight() - this.backIcon.getHeight(), this.anchor);
                g.drawImage(this.okIcon, this.backgroundImage.getWidth() - this.okIcon.getWidth(), this.backgroundImage.getHeight() - this.okIcon.getHeight(), this.anchor);
                g.setFont(this.defaultFont);
                break;
            case 1002:
                // Painting this screen starts profile creation and stops the loop; shutdown sees
                // code 1002 and so does not also call startGame.
                Racha3D.getInstance().startNewProfile();
                this.running = false;
                break;
            case 1003:
                TextRenderer.drawText(this.boldSprite, "Музон", MenuData.charTable, g, 20, 100, 168, 0);
                if (this.musicOn) {
                    TextRenderer.drawText(this.boldSprite, "+", MenuData.charTable, g, 68, 100, 168, 0);
                } else {
                    TextRenderer.drawText(this.boldSprite, "-", MenuData.charTable, g, 68, 100, 168, 0);
                }

                TextRenderer.drawText(this.boldSprite, "Вибрация", MenuData.charTable, g, 20, 120, 168, 0);
                if (this.vibrationOn) {
                    TextRenderer.drawText(this.boldSprite, "+", MenuData.charTable, g, 68, 120, 168, 0);
                } else {
                    TextRenderer.drawText(this.boldSprite, "-", MenuData.charTable, g, 68, 120, 168, 0);
                }

                // The arrow is drawn 5 px above the row text, at y 95 for the first row and y 115
                // for the second, to mark which setting left and right will change.
                if (this.cursor == 0) {
                    this.arrowRight.setPosition(5, 95);
                } else {
                    this.arrowRight.setPosition(5, 115);
                }

                this.arrowRight.paint(g);
                g.drawImage(this.backIcon, 1, this.backgroundImage.getHeight() - this.backIcon.getHeight(), this.anchor);
                g.drawImage(this.okIcon, this.backgroundImage.getWidth() - this.okIcon.getWidth(), this.backgroundImage.getHeight() - this.okIcon.getHeight(), this.anchor);
                break;
            case 1004:
                // Like 1002, this ends the loop, and shutdown skips startGame for code 1004.
                this.running = false;
                Racha3D.getInstance().showHelp();
                break;
            case 1005:
                info = new String[]{"Pro Street DRAGS", "game developed by:", "kestrel", "interactive", "for more information:", "games.example"};
                TextRenderer.drawText(this.boldSprite, info[0], MenuData.charTable, g, this.backgroundImage.getWidth() / 2 - 48, 94, 168, 0);
                TextRenderer.drawText(this.fontSprite, "v1.0.0", MenuData.charTable, g, this.backgroundImage.getWidth() / 2 - 18, 106, 168, 0);
                TextRenderer.drawText(this.fontSprite, info[1], MenuData.charTable, g, this.backgroundImage.getWidth() / 2 - 52, 126, 168, 0);
                TextRenderer.drawText(this.boldSprite, info[2], MenuData.charTable, g, this.backgroundImage.getWidth() / 2 - 24, 144, 168, 0);
                TextRenderer.drawText(this.fontSprite, info[3], MenuData.charTable, g, this.backgroundImage.getWidth() / 2 - 48, 156, 168, 0);
                TextRenderer.drawText(this.fontSprite, info[4], MenuData.charTable, g, this.backgroundImage.getWidth() / 2 - 63, 180, 168, 0);
                TextRenderer.drawText(this.fontSprite, info[5], MenuData.charTable, g, this.backgroundImage.getWidth() / 2 - 69, 188, 168, 0);
                g.drawImage(this.backIcon, 1, this.backgroundImage.getHeight() - this.backIcon.getHeight(), this.anchor);
                break;
            case 1006:
                Racha3D.getInstance().exitGame();
                break;
            case 1007: {
                String line1 = "do you want to erase";
                String line2 = "this file?";
                TextRenderer.drawText(this.fontSprite, line1, MenuData.charTable, g, 28, 93, 176, 0);
                TextRenderer.drawText(this.fontSprite, line2, MenuData.charTable, g, 57, 105, 146, 0);
                g.setFont(this.largeBoldFont);
                // cursor still holds the profile-list row here, because entering 1007 does not
                // reset it, so this is the slot chosen for deletion.
                String profileName = this.profiles.getProfile(this.profileSlots[this.cursor]).getName();
                g.drawString(profileName, this.backgroundImage.getWidth() / 2, 132, Graphics.TOP | Graphics.HCENTER);
                g.setFont(this.defaultFont);
                TextRenderer.drawText(this.fontSprite, "all data will be lost", MenuData.charTable, g, 28, 176, 166, 0);
                g.drawImage(this.okIcon, this.backgroundImage.getWidth() - this.okIcon.getWidth() - 1, this.backgroundImage.getHeight() - this.okIcon.getHeight() - 1, this.anchor);
                g.drawImage(this.backIcon, 1, this.backgroundImage.getHeight() - this.backIcon.getHeight() - 1, this.anchor);
                break;
            }
            case 1008: {
                String line1 = "you can't create more profiles because the slots are full.";
                String line2 = "Нажми \"С\" чтобы выйти";
                TextRenderer.drawText(this.fontSprite, line1, MenuData.charTable, g, 8, 93, 168, 0);
                TextRenderer.drawText(this.fontSprite, line2, MenuData.charTable, g, 8, 144, 168, 0);
                g.drawImage(this.backIcon, 1, this.backgroundImage.getHeight() - this.backIcon.getHeight() - 1, this.anchor);
                break;
            }
            case 2003:
                Racha3D.paintLoadingScreen(g, this.getWidth(), this.getHeight());
                break;
            default:
                break;
            }

            g.setColor(255, 255, 255);
        }

    }

    public void drawOverlay(Graphics g) {
        g.drawImage(this.overlayImage, 0, 86, this.anchor);
    }

    /**
     * Only empty rows are checked for -1; any other slot value must be a valid record id in the
     * store.
     */
    private void drawProfiles(Graphics g) {
        if (this.profiles != null) {
            for(int i = 0; i < 5; ++i) {
                int y = 94 + 20 * i;
                if (this.profileSlots[i] == -1) {
                    g.drawString("Empty", 30, y, this.anchor);
                } else {
                    g.drawString(this.profiles.getProfile(this.profileSlots[i]).getName(), 30, y, this.anchor);
                }
            }

        }
    }

    // Fills the slots from the last used one downwards; unused slots get -1
    private void loadProfileSlots() {
        if (this.profiles != null) {
            int profileCount = this.profiles.getProfileCount();
            // Ids are written from the highest used slot down. For example, with 3 profiles, the
            // first id goes to slot 2, the next two to slots 1 and 0, and slots 3 and 4 get -1.
            // This relies on there being at most five profiles, which handleSelect enforces by
            // refusing new profiles at five.
            int slot = profileCount - 1;
            if (profileCount > 0) {
                this.profileSlots[slot--] = this.profiles.firstProfileId();
            }

            for(int k = 1; k < this.profiles.getProfileCount(); ++k) {
                this.profileSlots[slot--] = this.profiles.nextProfileId();
            }

            if (profileCount < 5) {
                for(int k = 4; k > profileCount - 1; --k) {
                    this.profileSlots[k] = -1;
                }
            }

        }
    }

    /**
     * The 20 ms sleep caps the loop at about 50 ticks per second; an interrupted sleep is ignored
     * and the loop carries on.
     */
    public void run() {
        while(this.running) {
            this.currentTime = System.currentTimeMillis();
            this.pollKeys();
            this.repaint();

            try {
                Thread.sleep(20L);
            } catch (Exception e) {
            }
        }

        this.shutdown();
    }

    /**
     * Each direction keeps a pressed flag so that a held key acts once; the flag resets only when
     * the key is reported up.
     */
    public void pollKeys() {
        int keyState = this.getKeyStates();
        if ((keyState & UP_PRESSED) != 0) {
            if (!this.upPressed) {
                this.upPressed = true;
                if ((this.screen == 1000 || this.screen == 1001 || this.screen == 1003) && this.cursor > 0) {
                    this.cursor--;
                }
            }
        } else {
            this.upPressed = false;
        }

        // The lower bound of the cursor depends on the screen: the last menu image on 1000, row 4
        // on 1001, and row 1 on 1003.
        if ((keyState & DOWN_PRESSED) != 0) {
            if (!this.downPressed) {
                this.downPressed = true;
                if (this.screen == 1000) {
                    if (this.cursor < MenuData.menuImagePaths.length - 1) {
                        this.cursor++;
                    }
                } else if (this.screen == 1001) {
                    if (this.cursor < 4) {
                        this.cursor++;
                    }
                } else if (this.screen == 1003) {
                    if (this.cursor < 1) {
                        this.cursor++;
                    }
                }
            }
        } else {
            this.downPressed = false;
        }

        // Left switches the selected setting off and right switches it on; both affect only the
        // settings screen and touch only the local copies.
        if ((keyState & LEFT_PRESSED) != 0) {
            if (this.screen == 1003 && !this.leftPressed) {
                this.leftPressed = true;
                if (this.cursor == 0) {
                    this.musicOn = false;
                } else if (this.cursor == 1) {
                    this.vibrationOn = false;
                }
            }
        } else {
            this.leftPressed = false;
        }

        if ((keyState & RIGHT_PRESSED) != 0) {
            if (this.screen == 1003 && !this.rightPressed) {
                this.rightPressed = true;
                if (this.cursor == 0) {
                    this.musicOn = true;
                } else if (this.cursor == 1) {
                    this.vibrationOn = true;
                }
            }
        } else {
            this.rightPressed = false;
        }

        // On 1000 and 1005 action is left unchanged, so fire on the about screen keeps the 10 set
        // when it was entered and acts as back.
        if ((keyState & FIRE_PRESSED) != 0) {
            if (!this.firePressed) {
                this.firePressed = true;
                if (this.screen != 1000 && this.screen != 1005) {
                    this.action = 11;
                }

                this.handleSelect();
            }
        } else {
            this.firePressed = false;
        }

    }

    // -6 and -7 are the soft keys, -8 the clear key
    public void keyReleased(int key) {
        // On 1000 and 1005 the soft keys leave action alone; on 1008 only the left soft key sets
        // 10, which returns to the menu.
        if (key == -6) {
            if (this.screen != 1000 && this.screen != 1005) {
                this.action = 10;
            }

            this.handleSelect();
        } else if (key == -7) {
            if (this.screen != 1000 && this.screen != 1005) {
                this.action = 11;
            }

            this.handleSelect();
        } else if (key == -8 && this.screen == 1001) {
            this.action = -8;
            this.handleSelect();
        }

    }

    /**
     * Input is ignored until 4000 ms after the canvas was created, whether or not the splash was
     * shown.
     */
    private void handleSelect() {
        if (this.currentTime - this.startTime > 4000L) {
            if (this.screen == 1000) {
                // MenuData.menuScreens maps each menu row to its screen code, and action is reset
                // to 10 for the new screen.
                this.screen = MenuData.menuScreens[this.cursor];
                this.cursor = 0;
                this.action = 10;
                if (this.screen == 1001) {
                    this.loadProfileSlots();
                } else if (this.screen == 1002 && this.profiles.getProfileCount() == 5) {
                    this.screen = 1008;
                }
            } else if (this.screen != 1005 && this.screen != 1008) {
                if (this.screen == 1001) {
                    if (this.action == 10) {
                        this.screen = 1000;
                        this.cursor = 0;
                    } else if (this.action == 11) {
                        // Confirming a filled slot stores its profile for getSelectedProfile and
                        // ends the loop; shutdown then starts the game.
                        if (this.profileSlots[this.cursor] != -1) {
                            this.selectedProfile = this.profiles.getProfile(this.profileSlots[this.cursor]);
                            this.running = false;
                        }
                    } else if (this.action == -8) {
                        if (this.profileSlots[this.cursor] != -1) {
                            this.screen = 1007;
                            // Action 0 is treated as a cancel on the confirmation screen until the
                            // next key press sets a new action.
                            this.action = 0;
                        }
                    }
                } else if (this.screen == 1002) {
                    if (this.action == 10) {
                        this.screen = 1000;
                        this.cursor = 0;
                    }
                } else if (this.screen == 1003) {
                    // Confirm commits both settings to Racha3D; any other action discards the
                    // edits by reloading the stored values.
                    if (this.action == 11) {
                        Racha3D.setMusicEnabled(this.musicOn);
                        Racha3D.setVibrationEnabled(this.vibrationOn);
                    } else {
                        this.musicOn = Racha3D.isMusicEnabled();
                        this.vibrationOn = Racha3D.isVibrationEnabled();
                    }

                    this.screen = 1000;
                    this.cursor = 0;
                } else if (this.screen == 1007) {
                    if (this.action == 11) {
                        // The slot is marked empty in place instead of being reloaded, so the
                        // other rows keep their positions.
                        this.profiles.deleteProfile(this.profileSlots[this.cursor]);
                        this.profileSlots[this.cursor] = -1;
                        this.screen = 1001;
                        this.cursor = 0;
                    } else {
                        this.screen = 1001;
                        this.cursor = 0;
                    }
                }
            } else if (this.action == 10) {
                this.screen = 1000;
                this.cursor = 0;
            }
        }

    }

    /**
     * Runs on the canvas thread after the loop ends. The store is closed first, and screens 1002
     * and 1004 have already handed control to Racha3D in paint, so startGame is skipped for them.
     */
    private void shutdown() {
        this.profiles.close();
        boolean continueGame = true;
        if (this.screen == 1002 || this.screen == 1004) {
            continueGame = false;
        }

        this.screen = 2003;
        this.repaint();
        // serviceRepaints forces the loading screen to be drawn before startGame is called.
        this.serviceRepaints();
        if (continueGame) {
            Racha3D.getInstance().startGame();
        }

    }

    /**
     * Keeps the white fill at the top of paint matched to the current canvas size.
     */
    public void sizeChanged(int w, int h) {
        this.canvasHeight = h;
        this.canvasWidth = w;
    }

    /**
     * Stays null unless a filled profile slot was confirmed.
     */
    public Profile getSelectedProfile() {
        return this.selectedProfile;
    }
}
