package unnamed;

public final class TimingController {
    private static final int cautionThreshold = TrigTable.toFixed(30);
    private static final int stepUnit = TrigTable.ratioFix(0, 1, 45);
    private static final int warnThreshold = TrigTable.toFixed(10);
    private static final int blinkTime = TrigTable.toFixed(3);
    private static final int minGap = TrigTable.toFixed(30);
    public BitmapFont font = null;
    public int timer;
    public Slot current = null;
    public Slot queued = null;
    public SpriteAnimator[] icons = null;
    public int iconX = 0;
    public int iconOffsetY = 0;
    public GameScreen2 session = null;
    public Renderer renderer = null;
    public RaceControl race = null;
    public Racer focusCar = null;
    public TrackSegment lastAdvice = null;
    public int baseY = 0;
    public int rightEdge = 0;
    public ByteBuilder[] tickerMessages = null;
    public ByteBuilder[] adviceMessages = null;
    public ByteBuilder[] heatMessages = null;
    public ByteBuilder[] ordinalSuffixes = null;
    public int[] lastEventTime = null;
    public boolean ready = false;
    public ByteBuilder buffer = null;
    public ByteBuilder scratch = new ByteBuilder(16);

    public final int getHeight() {
        return this.font.lineHeight + 4;
    }

    public final boolean init(GameScreen2 game, RaceControl race) {
        this.session = game;
        ResourceTextReader res = ResourceTextReader.getInstance();
        this.renderer = RenderContext.getCurrent();
        this.race = race;
        this.lastAdvice = null;
        this.timer = stepUnit;
        this.rightEdge = this.renderer.getWidth();
        this.lastEventTime = new int[14];
        for (int i = 0; i < 14; i++) {
            this.lastEventTime[i] = 0;
        }
        this.font = game.smallWhiteFont;
        this.icons = new SpriteAnimator[3];
        this.icons[0] = new SpriteAnimator();
        boolean driverLoaded = this.icons[0].loadSingleFrame("driver", res, this.renderer);
        if (!driverLoaded) {
            return false;
        }
        this.icons[0].visible = false;
        this.icons[1] = new SpriteAnimator();
        boolean chiefLoaded = this.icons[1].loadSingleFrame("crewchf", res, this.renderer);
        if (!chiefLoaded) {
            return false;
        }
        this.icons[1].visible = false;
        this.icons[2] = new SpriteAnimator();
        boolean spotterLoaded = this.icons[2].loadSingleFrame("spotter", res, this.renderer);
        if (!spotterLoaded) {
            return false;
        }
        this.icons[2].visible = false;
        this.iconX = 3;
        this.iconOffsetY = getHeight() - 3;
        this.current = new Slot();
        this.queued = new Slot();
        this.buffer = new ByteBuilder(129);
        ResourceIndex sr = this.session.stringTable;
        boolean stringsLoaded = ResourceIndex.isLoaded();
        if (!stringsLoaded) {
            return false;
        }
        boolean tickerLoaded = loadTickerMessages(sr);
        if (!tickerLoaded) {
            return false;
        }
        boolean adviceLoaded = loadAdviceMessages(sr);
        if (!adviceLoaded) {
            return false;
        }
        boolean heatLoaded = loadHeatAndSuffixMessages(sr);
        if (!heatLoaded) {
            return false;
        }
        this.ready = true;
        return true;
    }

    public final void clearMessages() {
        this.current.text.clear();
        this.queued.text.clear();
    }

    public final void releaseIcons() {
        int i = 0;
        while (i < 3) {
            this.icons[i].release();
            i++;
        }
    }

    private boolean loadTickerMessages(ResourceIndex sr) {
        boolean loaded = true;
        this.tickerMessages = new ByteBuilder[9];
        this.tickerMessages[0] = ResourceIndex.getBuffer(85);
        this.tickerMessages[1] = ResourceIndex.getBuffer(86);
        this.tickerMessages[2] = ResourceIndex.getBuffer(87);
        this.tickerMessages[3] = ResourceIndex.getBuffer(88);
        this.tickerMessages[4] = ResourceIndex.getBuffer(89);
        this.tickerMessages[5] = ResourceIndex.getBuffer(90);
        this.tickerMessages[6] = ResourceIndex.getBuffer(91);
        this.tickerMessages[7] = ResourceIndex.getBuffer(92);
        this.tickerMessages[8] = ResourceIndex.getBuffer(93);
        for (int i = 0; i < 9; i++) {
            loaded |= this.tickerMessages[i] != null;
        }
        return loaded;
    }

    private boolean loadAdviceMessages(ResourceIndex sr) {
        boolean loaded = true;
        this.adviceMessages = new ByteBuilder[14];
        this.adviceMessages[0] = ResourceIndex.getBuffer(71);
        this.adviceMessages[1] = ResourceIndex.getBuffer(72);
        this.adviceMessages[2] = ResourceIndex.getBuffer(73);
        this.adviceMessages[3] = ResourceIndex.getBuffer(74);
        this.adviceMessages[4] = ResourceIndex.getBuffer(75);
        this.adviceMessages[5] = ResourceIndex.getBuffer(76);
        this.adviceMessages[6] = ResourceIndex.getBuffer(77);
        this.adviceMessages[7] = ResourceIndex.getBuffer(78);
        this.adviceMessages[8] = ResourceIndex.getBuffer(79);
        this.adviceMessages[9] = ResourceIndex.getBuffer(80);
        this.adviceMessages[10] = ResourceIndex.getBuffer(81);
        this.adviceMessages[11] = ResourceIndex.getBuffer(82);
        this.adviceMessages[12] = ResourceIndex.getBuffer(83);
        this.adviceMessages[13] = ResourceIndex.getBuffer(84);
        for (int i = 0; i < 14; i++) {
            loaded |= this.adviceMessages[i] != null;
        }
        return loaded;
    }

    private boolean loadHeatAndSuffixMessages(ResourceIndex sr) {
        boolean loaded = true;
        this.heatMessages = new ByteBuilder[4];
        this.heatMessages[0] = ResourceIndex.getBuffer(94);
        this.heatMessages[1] = ResourceIndex.getBuffer(95);
        this.heatMessages[2] = ResourceIndex.getBuffer(96);
        this.heatMessages[3] = ResourceIndex.getBuffer(97);
        this.ordinalSuffixes = new ByteBuilder[4];
        this.ordinalSuffixes[0] = ResourceIndex.getBuffer(107);
        this.ordinalSuffixes[1] = ResourceIndex.getBuffer(108);
        this.ordinalSuffixes[2] = ResourceIndex.getBuffer(109);
        this.ordinalSuffixes[3] = ResourceIndex.getBuffer(110);
        for (int i = 0; i < 4; i++) {
            loaded = (loaded | (this.heatMessages[i] != null)) | (this.ordinalSuffixes[i] != null);
        }
        return loaded;
    }

    public final boolean handleEvent(InputEvent ev) {
        if (!this.ready) {
            return false;
        }
        if ((this.race.flags & 8) != 0) {
            return false;
        }
        switch (ev.type) {
            case 3:
                ScoreSnapshot snapshot = ScoreSnapshot.getInstance();
                snapshot.restoreFrom((EventData) ev);
                switch (snapshot.index) {
                    case 2:
                        if (snapshot.selected == this.focusCar) {
                            requestAdvice(10);
                            break;
                        }
                        break;
                    case 3:
                        if (snapshot.selected == this.focusCar && timeSinceEvent(5) > minGap) {
                            requestAdvice(5);
                            break;
                        }
                        break;
                    case 4:
                        if (snapshot.selected == this.focusCar && timeSinceEvent(6) > minGap) {
                            requestAdvice(6);
                            break;
                        }
                        break;
                    case 5:
                        if (snapshot.selected == this.focusCar && timeSinceEvent(7) > minGap) {
                            requestAdvice(7);
                            break;
                        }
                        break;
                    case 6:
                        if (snapshot.selected == this.focusCar && timeSinceEvent(8) > minGap) {
                            requestAdvice(8);
                            break;
                        }
                        break;
                    case 8:
                        if (snapshot.selected != this.focusCar) {
                            postAdvice(12, snapshot.selected);
                            break;
                        }
                        break;
                }
                break;
            case 4:
                CommandState command = CommandState.getInstance();
                command.loadFrom((EventData) ev);
                switch (command.value) {
                    case 0:
                        requestAdvice(1);
                        break;
                    case 1:
                        requestAdvice(2);
                        break;
                    case 3:
                        requestAdvice(11);
                        break;
                }
                break;
        }
        return false;
    }

    public final void advanceTime(int deltaTime) {
        if (!this.ready) {
            return;
        }
        if (this.current.text.length > 0 && this.current.remaining > 0) {
            this.current.remaining -= deltaTime;
            return;
        }
        this.timer -= deltaTime;
        if (this.timer <= 0) {
            int remaining = deltaTime;
            int steps = 0;
            while (remaining > 0) {
                remaining -= stepUnit;
                steps++;
            }
            this.timer += stepUnit;
            if (this.current.text.length > 0) {
                int slotWidth = this.font.textWidth(this.current.text);
                int scrollEnd = slotWidth;
                if (this.current.state == 0) {
                    scrollEnd += this.rightEdge;
                }
                if (this.current.state == 1 && this.current.scroll + steps >= scrollEnd && !this.current.paused) {
                    if (slotWidth > this.rightEdge) {
                        this.current.scroll = scrollEnd;
                    }
                    this.current.paused = true;
                    this.current.remaining = blinkTime >> 1;
                    return;
                } else {
                    this.current.scroll += steps;
                    if (this.current.scroll >= scrollEnd) {
                        if (this.queued.text.length > 0) {
                            Slot tmp = this.current;
                            this.current = this.queued;
                            this.queued = tmp;
                            this.queued.text.clear();
                        } else {
                            assignSlot(this.current, 0, -1);
                        }
                    } else if (this.current.state == 0 && this.current.scroll >= slotWidth + 50 && this.queued.text.length > 0) {
                        assignSlot(this.queued, 0, this.current.type);
                    }
                }
            }
            if (this.queued.text.length > 0 && this.current.state != 1) {
                this.queued.scroll += steps;
            }
        }
        checkCautionAdvice();
    }

    public final void drawSlots() {
        if (!this.ready) {
            return;
        }
        flushSlot(this.current);
        if (this.queued.text.length > 0 && this.current.state != 1) {
            flushSlot(this.queued);
        }
        for (int i = 0; i < 3; i++) {
            if (this.current.text.length > 0 && this.current.iconIndex == i) {
                this.icons[i].setPosition(this.iconX, this.baseY + this.iconOffsetY);
                if (this.current.blinking && (ScrollTracker.getCurrent().totalTime / 250) % 2 == 0) {
                    this.icons[i].visible = false;
                } else {
                    this.icons[i].visible = true;
                }
                this.icons[i].paintFrame();
            } else {
                this.icons[i].visible = false;
            }
        }
    }

    public final void requestAdvice(int type) {
        postAdvice(type, null);
    }

    private void postAdvice(int type, Racer other) {
        if (type < 0 || type >= 14) {
            return;
        }
        int iconIdx = -1;
        boolean blinking = false;
        this.buffer.clear();
        this.buffer.append(this.adviceMessages[type]);
        GameSession gs = this.session.gameSession;
        RaceSchedule schedule = RaceSchedule.getInstance();
        switch (type) {
            case 0:
                this.buffer.replaceChar('^', GameSession.playerDriver.name);
                this.buffer.replaceChar('^', schedule.getSubtitle(gs.scheduleList, gs.trackIndex));
                this.buffer.replaceCharWithPadded('^', GameSession.raceLaps, 1, '\u0000');
                break;
            case 1:
            case 3:
            case 4:
            case 10:
            case 13:
                iconIdx = 2;
                break;
            case 2:
                Racer penalized = this.race.cautionCar;
                this.buffer.replaceChar('^', penalized.rider.name);
                iconIdx = 2;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                iconIdx = 1;
                blinking = true;
                break;
            case 9:
                Racer lead = this.race.getSortedCar(0);
                this.buffer.replaceChar('^', lead.rider.name);
                iconIdx = 2;
                break;
            case 11:
                iconIdx = 1;
                int avg = Math.max(0, this.race.averagePitTime);
                int playerTime = Math.max(0, this.race.playerPitTime);
                this.buffer.replaceCharWithPadded('^', this.race.pitCarCount, 1, '0');
                formatTime(avg, this.scratch);
                this.buffer.replaceChar('^', this.scratch);
                formatTime(playerTime, this.scratch);
                this.buffer.replaceChar('^', this.scratch);
                break;
            case 12:
                this.buffer.replaceChar('^', other.rider.name);
                iconIdx = 2;
                break;
        }
        setSlotMessage(this.buffer, type, iconIdx, blinking);
        this.lastEventTime[type] = TrigTable.millisToFixed(this.session.frameTimer.totalTime);
    }

    private int timeSinceEvent(int type) {
        int now = TrigTable.millisToFixed(this.session.frameTimer.totalTime);
        return now - this.lastEventTime[type];
    }

    private void setSlotMessage(ByteBuilder msg, int type, int iconIdx, boolean blinking) {
        Slot target;
        if (this.current.text.length > 0 && this.current.state == 1) {
            target = this.queued;
        } else {
            this.queued.text.clear();
            target = this.current;
        }
        target.text.copyFrom(msg);
        target.scroll = this.rightEdge;
        target.state = 1;
        target.type = type;
        target.iconIndex = iconIdx;
        target.remaining = blinkTime >> 1;
        target.paused = false;
        target.blinking = blinking;
    }

    private void assignSlot(Slot slot, int scroll, int avoidType) {
        int type = 0;
        int delta = 0;
        Racer lead = this.race.getSortedCar(0);
        Racer player = this.focusCar;
        Racer tail = this.race.getSortedCar(this.race.carCount - 1);
        Racer fastest = this.race.fastestLapCar;
        if ((this.race.flags & 8) != 0) {
            type = 8;
        } else {
            // pick a random message type that fits the current race state
            boolean reroll = true;
            while (reroll) {
                type = RandomUtil.nextRandomInt() % 9;
                if (type == avoidType) {
                    reroll = true;
                } else {
                    switch (type) {
                        case 0:
                            reroll = false;
                            break;
                        case 1:
                            reroll = player == null || player.lastRound <= 0;
                            break;
                        case 2:
                        case 4:
                            reroll = false;
                            break;
                        case 3:
                            reroll = player == null || lead.lapsAhead(tail, 0) < 1;
                            break;
                        case 5:
                            reroll = player == null || fastest == null || fastest == player || player.lastRound <= fastest.lastRound;
                            break;
                        case 6:
                            reroll = player == null || player.minRound <= 0;
                            break;
                        case 7:
                            if (delta == 0 && player != null) {
                                int behindPos = player.place + 1;
                                if (behindPos >= this.race.carCount) {
                                    behindPos = 0;
                                }
                                Racer behind = this.race.getSortedCar(behindPos);
                                TrackData track = this.race.track;
                                int dist = track.wrapDelta(player.pos.y, behind.pos.y) - Racer.spacing;
                                delta = TrigTable.divFix(TrigTable.abs(dist), behind.speed.y);
                            }
                            reroll = delta < 65536;
                            break;
                        case 8:
                            reroll = true;
                            break;
                        default:
                            reroll = false;
                            break;
                    }
                }
            }
        }
        this.buffer.clear();
        this.buffer.append(this.tickerMessages[type]);
        switch (type) {
            case 0:
                this.buffer.replaceChar('^', lead.rider.name);
                break;
            case 1:
                formatTime(player.lastRound, this.scratch);
                this.buffer.replaceChar('^', this.scratch);
                break;
            case 2:
            case 8:
                int positions = Math.min(this.race.carCount, 5);
                for (int i = 0; i < positions; i++) {
                    Racer car = this.race.getSortedCar(i);
                    if (car != null) {
                        formatPosition(i + 1, this.scratch);
                        this.buffer.append(" ");
                        this.buffer.append(this.scratch);
                        this.buffer.append(": ");
                        this.buffer.append(car.rider.name);
                    }
                }
                break;
            case 3:
                int count = 0;
                for (int i = 1; i < this.race.carCount; i++) {
                    Racer lapped = this.race.getSortedCar(i);
                    int frontDelta = lead.lapsAhead(lapped, 0);
                    if (frontDelta > 0) {
                        formatPosition(i + 1, this.scratch);
                        this.buffer.append(" ");
                        this.buffer.append(this.scratch);
                        this.buffer.append(": ");
                        this.buffer.append(lapped.rider.name);
                        count++;
                        if (count > 4) {
                            break;
                        }
                    }
                }
                break;
            case 4:
                int maxHeat = 0;
                int attempts = 0;
                Racer car;
                do {
                    car = this.race.getCar(RandomUtil.nextRandomInt() % this.race.carCount);
                    int carHeat = 0;
                    for (int i = 0; i < 3; i++) {
                        carHeat = Math.max(carHeat, car.getDamage(i));
                    }
                    maxHeat = carHeat;
                    attempts++;
                    if (maxHeat != 0) {
                        break;
                    }
                } while (attempts < 20);
                int heatLevel = Math.min(TrigTable.mulShift(4, maxHeat), 3);
                this.buffer.replaceChar('^', car.rider.name);
                this.buffer.replaceChar('^', this.heatMessages[heatLevel]);
                break;
            case 5:
                formatTime(player.lastRound - fastest.lastRound, this.scratch);
                this.buffer.replaceChar('^', this.scratch);
                break;
            case 6:
                formatTime(player.minRound, this.scratch);
                this.buffer.replaceChar('^', this.scratch.toString());
                break;
            case 7:
                formatGap(delta, this.scratch, 0);
                if ("1".equals(this.scratch.toString())) {
                    this.buffer.clear();
                    this.buffer.append("The closest car behind you is 1 second away.");
                    break;
                } else {
                    this.buffer.replaceChar('^', this.scratch.toString());
                    break;
                }
        }
        slot.text.copyFrom(this.buffer);
        slot.scroll = scroll;
        slot.state = 0;
        slot.type = type;
        slot.iconIndex = -1;
        slot.remaining = 0;
    }

    private final void flushSlot(Slot s) {
        if (s.text.length > 0) {
            int x = this.rightEdge - s.scroll;
            if (s.scroll > 0) {
                this.renderer.drawTextBuffer(this.font, s.text, x, this.baseY + 2);
            }
        }
    }

    private final void formatPosition(int pos, ByteBuilder out) {
        int mod10 = pos % 10;
        int suffixIdx = (mod10 <= 0 || mod10 >= 4 || pos % 100 / 10 == 1) ? 3 : mod10 - 1;
        out.clear();
        out.appendPadded(pos, 0, '\u0000');
        out.append(this.ordinalSuffixes[suffixIdx]);
    }

    private static void formatTime(int fixed, ByteBuilder out) {
        int totalSecs = TrigTable.toInt(fixed);
        int fracs = TrigTable.fixedToMillis(fixed);
        int mins = totalSecs / 60;
        int secs = totalSecs % 60;
        int cents = (fracs % 1000) / 10;
        out.clear();
        out.appendPadded(mins, 1, '0');
        out.append(":");
        out.appendPadded(secs, 2, '0');
        out.append(":");
        out.appendPadded(cents, 2, '0');
    }

    private static void formatGap(int fixed, ByteBuilder out, int fractionDigits) {
        int whole = TrigTable.toInt(fixed);
        int fracs = TrigTable.mulShift(100, fixed & 65535);
        out.clear();
        out.appendPadded(whole, 0, '\u0000');
        if (fractionDigits > 0) {
            out.append(".");
            out.appendPadded(fracs, fractionDigits, '0');
        }
    }

    private void checkCautionAdvice() {
        if (this.focusCar == null) {
            return;
        }
        if ((this.race.flags & 8) != 0) {
            return;
        }
        int sinceWarn = timeSinceEvent(9);
        if (sinceWarn > warnThreshold) {
            Racer lead = this.race.getSortedCar(0);
            if (lead != null && this.focusCar != lead) {
                int gap = lead.lapsAhead(this.focusCar, 0);
                int nearGap = lead.lapsAhead(this.focusCar, -Racer.spacing);
                if (nearGap > gap && lead.desiredSpeed > this.focusCar.desiredSpeed) {
                    requestAdvice(9);
                }
            }
        }
        int sinceLaneAdvice = Math.min(timeSinceEvent(3), timeSinceEvent(4));
        if (Math.min(sinceLaneAdvice, timeSinceEvent(13)) > cautionThreshold) {
            TrackSegment seg = this.focusCar.segment;
            if (seg != this.lastAdvice && seg.radius != 0) {
                int lane = this.focusCar.nearIndex;
                int bestLane = 0;
                int bestOffset = 0;
                TrackData track = this.race.track;
                for (int i = 0; i < track.laneCount; i++) {
                    if (seg.getLaneOffset(i) > bestOffset) {
                        bestLane = i;
                        bestOffset = seg.getLaneOffset(i);
                    }
                }
                if (bestLane == lane) {
                    requestAdvice(13);
                } else if (bestLane < lane) {
                    requestAdvice(3);
                } else {
                    requestAdvice(4);
                }
                this.lastAdvice = seg;
            }
        }
    }

    public static class Slot {
        public boolean blinking;
        public boolean paused;
        public int remaining;
        public int iconIndex;
        public int scroll;
        public ByteBuilder text = new ByteBuilder(128);
        public int state = 0;
        public int type = -1;

        Slot() {
            this.iconIndex = -1;
            this.scroll = 0;
            this.remaining = 0;
            this.paused = false;
            this.blinking = false;
        }
    }
}
