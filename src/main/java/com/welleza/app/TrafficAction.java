/*
 * Rolls a randomized action. advance calls decide in a loop until the pick passes checks against
 * the saved car state. decide picks a state from the action type and the player's exp, gold, fuel
 * and ticket count, then chooses a car slot and a quantity or ability for that state. random and
 * random2 supply the skewed rolls, and decide reads GameActivity.random and GameActivity.gameSave
 * directly for most types. reset and copyFrom each touch only some fields, so values from earlier
 * picks can persist.
 */
package com.welleza.app;

// An action picked at random by type, with its target slot and parameters.
public class TrafficAction {
    /**
     * The rolling code never sets these flags or speed; reset only clears them and copyFrom only
     * copies them.
     */
    public boolean waiting, turning, signaled;
    public float speed;
    /**
     * After decide, state is in 0..6 and slot is in 0..15, where slot indexes gameSave.cars. part
     * is 0..5 in state 6 and 0 in every other state.
     */
    public int state, type, slot, part, ability;
    /**
     * price is only cleared here; callers such as ActionManager assign it after start.
     */
    public int quantity, price;

    public TrafficAction() {
        state = 0;
        type = 0;
        slot = 0;
        part = 0;
        ability = 0;
        quantity = 0;
        price = 0;
    }

    /**
     * Clears only the flags, speed and price. State, type, slot, part, ability and quantity
     * keep the last pick.
     */
    public void reset() {
        waiting = false;
        turning = false;
        signaled = false;
        speed = 0.0f;
        price = 0;
    }

    /**
     * Type and price are not copied, so the receiver keeps its own values for both.
     */
    public void copyFrom(TrafficAction trafficAction) {
        this.waiting = trafficAction.waiting;
        this.turning = trafficAction.turning;
        this.signaled = trafficAction.signaled;
        this.speed = trafficAction.speed;
        this.state = trafficAction.state;
        this.slot = trafficAction.slot;
        this.part = trafficAction.part;
        this.ability = trafficAction.ability;
        this.quantity = trafficAction.quantity;
    }

    // Pick int in [low..high]; the value low + k gets weight 1/(k+1), so low values are most likely.
    private int random(int low, int high) {
        // Without a shared generator, or for a range of one value or less, the low end is
        // returned. Example random(0, 2): the weights 1, 1/2 and 1/3 sum to about 1.833, so 0
        // comes back about 55% of the time, 1 about 27% and 2 about 18%.
        if (GameActivity.random == null || low >= high) return low;
        int n = high - low + 1;
        float totalWeight = 0f;
        for (int k = 1; k <= n; k++) totalWeight += 1f / k;
        float r = GameActivity.random.nextFloat() * totalWeight;
        float cdf = 0f;
        for (int k = 1; k <= n; k++) {
            cdf += 1f / k;
            if (r < cdf) return low + k - 1;
        }
        // Catches an r that does not fall below any running sum, which float rounding of the two
        // separately built sums could allow.
        return high;
    }

    // Pick int in [low..high]; the value high - k + 1 gets weight k + 1, so low values are most likely.
    private int random2(int low, int high) {
        if (GameActivity.random == null || low >= high) return low;
        int n = high - low + 1;
        int total = 0;
        for (int k = 1; k <= n; k++) total += k + 1;
        // Example random2(0, 2): the total is 2 + 3 + 4 = 9 and r is 0..8. r below 2 gives 2, r
        // below 5 gives 1 and the rest give 0, so 0 has a 4/9 chance.
        int r = GameActivity.random.nextInt(total);
        int cum = 0;
        for (int k = 1; k <= n; k++) {
            cum += k + 1;
            if (r < cum) return high - k + 1;
        }
        return low;
    }

    // Activate a fresh action of the given type with no preferred target slot.
    public void start(int type) {
        // A preferSlot of -1 sends decide down its free slot roll instead of staying near a given
        // slot.
        advance(type, -1);
    }

    // Repeatedly picks the next action state until the chosen car slot does not reject it.
    public void advance(int type, int preferSlot) {
        // Each retry rerolls state, slot and part from scratch. A state-2 pick is rejected
        // when its car is not complete, is past stage 10, or is at stage 10 with couponStage at or
        // above specs[slot].baseCoupons plus 10. A state-6 pick is rejected when entry 8 of the chosen
        // parts row is positive. For type 2, decide only yields state 6.
        do {
            // The loop ends only when a pick passes. States 0, 1, 3, 4 and 5 are never rejected,
            // so every type 9 pick, which is always state 1, passes on the first try.
            decide(type, preferSlot);
        } while ((state == 2 && (!GameActivity.gameSave.cars[slot].isComplete() || GameActivity.gameSave.cars[slot].stage > 10 || (GameActivity.gameSave.cars[slot].stage == 10 && GameActivity.gameSave.cars[slot].couponStage >= VehicleTable.specs[slot].baseCoupons + GameActivity.gameSave.cars[slot].stage))) || (state == 6 && GameActivity.gameSave.cars[slot].parts[part][8] > 0));
    }

    // Weighted choice of the next state and its parameters from the action type, exp, gold, fuel and tickets.
    void decide(int type, int preferSlot) {
        // type is stored before the type 9 early return, so it is recorded for every type. ability
        // is assigned only in state 6 and otherwise keeps its earlier value.
        this.type = type;
        int limit = 0;
        int lastComplete = 0;
        if (type == 4 || type == 3) {
            // Each roll has a one-in-three chance: roll 0 gives state 1, roll 1 gives state 6 and
            // roll 2 gives state 4.
            switch (GameActivity.random.nextInt(3)) {
                case 1:
                    state = 6;
                    break;
                case 2:
                    state = 4;
                    break;
                default:
                    state = 1;
                    break;
            }
        } else if (type == 2) {
            state = 6;
        } else if (type == 0) {
            // random2(0, 2) gives 0 with 4/9 (state 2), 1 with 3/9 (state 3), and 2 with 2/9,
            // which becomes state 5 only above 600 exp.
            switch (random2(0, 2)) {
                case 1:
                    state = 3;
                    break;
                case 2:
                    if (GameActivity.gameSave.exp > 600) {
                        state = 5;
                        break;
                    } else {
                        state = 3;
                        break;
                    }
                default:
                    state = 2;
                    break;
            }
        } else if (type == 1) {
            // The roll itself is the state, with random2(0, 6) weighting 0 at 8/35 down to 6 at
            // 2/35. The checks below move a state 1 to 3 when gold is above 50000, and a state 5
            // to 3 under 600 exp. When fuel is above 2, they move a state 0 to 1 or 3 depending on
            // gold.
            state = random2(0, 6);
            if (state == 1 && GameActivity.gameSave.getGold() > 50000) {
                state = 3;
            }
            if (state == 5 && GameActivity.gameSave.exp < 600) {
                state = 3;
            }
            if (state == 0 && GameActivity.gameSave.getFuel() > 2) {
                if (GameActivity.gameSave.getGold() < 10000) {
                    state = 1;
                } else {
                    state = 3;
                }
            }
        } else if (type == 6 || type == 7) {
            // random2(0, 4) has a total weight of 20. Roll 0 (6/20) gives state 2, roll 1 (5/20)
            // gives state 3 and roll 2 (4/20) gives state 1. Roll 3 (3/20) depends on fuel and
            // then gold, and roll 4 (2/20) depends on exp and ticketTopRace and then gold.
            switch (random2(0, 4)) {
                case 1:
                    state = 3;
                    break;
                case 2:
                    state = 1;
                    break;
                case 3:
                    if (GameActivity.gameSave.getFuel() < 3) {
                        state = 0;
                        break;
                    } else if (GameActivity.gameSave.getGold() < 10000) {
                        state = 1;
                        break;
                    } else {
                        state = 3;
                        break;
                    }
                case 4:
                    if (GameActivity.gameSave.exp > 600 && GameActivity.gameSave.ticketTopRace < 5) {
                        state = 5;
                        break;
                    } else if (GameActivity.gameSave.getGold() < 10000) {
                        state = 1;
                        break;
                    } else {
                        state = 3;
                        break;
                    }
                default:
                    state = 2;
                    break;
            }
        } else if (type == 5) {
            // Uses the same 20-weight roll as types 6 and 7 with a shifted mapping: roll 1 gives
            // state 1, the fuel test moves to roll 2, the exp test moves to roll 3, and roll 4
            // gives state 3.
            switch (random2(0, 4)) {
                case 1:
                    state = 1;
                    break;
                case 2:
                    if (GameActivity.gameSave.getFuel() < 3) {
                        state = 0;
                        break;
                    } else if (GameActivity.gameSave.getGold() < 10000) {
                        state = 1;
                        break;
                    } else {
                        state = 3;
                        break;
                    }
                case 3:
                    if (GameActivity.gameSave.exp > 600 && GameActivity.gameSave.ticketTopRace < 5) {
                        state = 5;
                        break;
                    } else if (GameActivity.gameSave.getGold() < 10000) {
                        state = 1;
                        break;
                    } else {
                        state = 3;
                        break;
                    }
                case 4:
                    state = 3;
                    break;
                default:
                    state = 2;
                    break;
            }
        } else if (type == 8) {
            switch (GameActivity.random.nextInt(3)) {
                case 1:
                    state = 3;
                    break;
                case 2:
                    // State 5 here allows ticketTopRace up to 6, where types 5, 6 and 7 stop at 4.
                    if (GameActivity.gameSave.exp > 600 && GameActivity.gameSave.ticketTopRace < 7) {
                        state = 5;
                        break;
                    } else {
                        state = 3;
                        break;
                    }
                default:
                    state = 2;
                    break;
            }
        } else if (type == 9) {
            // Type 9 skips the slot choice and the final switch. quantity grows by 500 per
            // preferSlot, so 2 gives 2000, and start(9) passes -1, which gives 500.
            state = 1;
            this.slot = 0;
            part = 0;
            quantity = (preferSlot * 500) + 1000;
            return;
        } else {
            // For any other type, random2(0, 3) has a total weight of 14, giving state 2 at 5/14,
            // state 3 at 4/14, state 1 at 3/14 and state 0 at 2/14.
            switch (random2(0, 3)) {
                case 1:
                    state = 3;
                    break;
                case 2:
                    state = 1;
                    break;
                case 3:
                    state = 0;
                    break;
                default:
                    state = 2;
                    break;
            }
        }
        // Runs for every type except 9, so ticketTopRace above 7 always turns state 5 into state
        // 3, including for type 0, which does not test tickets itself.
        if (state == 5 && GameActivity.gameSave.ticketTopRace > 7) {
            state = 3;
        }
        this.slot = 0;
        // A preferSlot outside 0..15 means no preference, so the slot is rolled. Otherwise the
        // slot stays at preferSlot or, one time in four, moves up by one.
        if (preferSlot < 0 || preferSlot >= 16) {
            if (state == 2) {
                // For state 2 the slot is uniform over 0 up to the highest complete car; for
                // example, cars 0 to 4 complete give nextInt(5). lastComplete starts at 0, so with
                // no complete car the slot is 0 and advance then rejects the state 2 pick.
                for (int car = 0; car < 16; car++) {
                    if (GameActivity.gameSave.cars[car].isComplete()) {
                        lastComplete = car;
                    }
                }
                int maxSlot = lastComplete < 0 ? 0 : lastComplete;
                if (maxSlot > 15) {
                    maxSlot = 15;
                }
                this.slot = GameActivity.random.nextInt(maxSlot + 1);
            } else if (GameActivity.random.nextInt(10) == 7) {
                this.slot = random2(0, 15);
            } else {
                // limit becomes one past the highest complete car, kept between 1 and 15, so the
                // range can reach a car that is not yet complete.
                for (int car = 0; car < 16; car++) {
                    if (GameActivity.gameSave.cars[car].isComplete()) {
                        limit = car + 1;
                    }
                }
                int maxSlot = limit < 1 ? 1 : limit;
                if (maxSlot > 15) {
                    maxSlot = 15;
                }
                if (type == 6) {
                    // random favours small results, so type 6 leans toward maxSlot itself; with
                    // maxSlot 4, slot 4 comes back about 44% of the time.
                    this.slot = maxSlot - random(0, maxSlot);
                } else {
                    this.slot = GameActivity.random.nextInt(maxSlot + 1);
                }
            }
        } else if (type == 5 && preferSlot >= 15 && state == 3) {
            this.slot = GameActivity.random.nextInt(16);
        } else if (GameActivity.random.nextInt(4) == 3) {
            // preferSlot 15 gives 16 here, which the clamp below brings back to 15.
            this.slot = preferSlot + 1;
        } else {
            this.slot = preferSlot;
        }
        if (this.slot < 0) {
            this.slot = 0;
        }
        if (this.slot > 15) {
            this.slot = 15;
        }
        // States 0, 1, 4 and 5 force slot 0, while states 2, 3 and 6 keep the chosen slot.
        switch (state) {
            case 0:
                this.slot = 0;
                part = 0;
                quantity = 1;
                return;
            case 1:
                this.slot = 0;
                part = 0;
                if (type == 1) {
                    // random2 favours the low end, so 3000 is the most likely result and 10000 the
                    // least likely.
                    quantity = random2(3, 10) * 1000;
                } else if (type == 4 || type == 3) {
                    quantity = random2(2, 6) * 5000;
                } else if (type == 5) {
                    if (preferSlot >= 0 && preferSlot < 16) {
                        // The range widens with preferSlot: 0 always gives 500, and 3 gives 500 to
                        // 800.
                        quantity = random2(5, preferSlot + 5) * 100;
                    } else {
                        quantity = 1000;
                    }
                } else if (GameActivity.gameSave.getGold() < 10000) {
                    quantity = random2(2, 5) * 1000;
                } else {
                    quantity = random2(1, 3) * 1000;
                }
                return;
            case 2:
                part = 0;
                quantity = 1;
                return;
            case 3:
                part = 0;
                quantity = 1;
                return;
            case 4:
                this.slot = 0;
                part = 0;
                if (type == 1) {
                    quantity = random2(1, 2) * 10;
                } else {
                    quantity = random2(1, 3) * 10;
                }
                return;
            case 5:
                this.slot = 0;
                part = 0;
                quantity = 1;
                return;
            case 6:
                part = GameActivity.random.nextInt(6);
                // maxValue becomes 20 plus the largest entry modulo 100 in the chosen row, held
                // within 20..50; for example, a largest entry of 115 gives 35. Negative entries
                // leave it at 20.
                int maxValue = 20;
                for (int entry = 0; entry < 9; entry++) {
                    if (maxValue < (GameActivity.gameSave.cars[this.slot].parts[part][entry] % 100) + 20) {
                        maxValue = (GameActivity.gameSave.cars[this.slot].parts[part][entry] % 100) + 20;
                    }
                }
                if (maxValue > 50) {
                    maxValue = 50;
                }
                // limit is the lowest value the final roll can give: 2 when entry 0 is positive,
                // otherwise 1, and 10 for types 2, 3 and 4.
                if (GameActivity.gameSave.cars[this.slot].parts[part][0] > 0) {
                    limit = 2;
                } else {
                    limit = 1;
                }
                if (type == 2 || type == 4 || type == 3) {
                    limit = 10;
                }
                int tenThousands = 0;
                int thousands = 0;
                int hundreds = 0;
                // Extra digits need both a raised maxValue and a limit above 1. random2(0, 4)
                // leaves 11/20 of picks without one, while rolls 2, 3 and 4 add a digit 1..9 in
                // the hundreds, thousands or ten thousands place.
                if (maxValue > 20 && limit > 1) {
                    int rolledHundreds = 0;
                    int rolledThousands = 0;
                    int rolledTenThousands = 0;
                    switch (random2(0, 4)) {
                        case 2:
                            rolledHundreds = random2(1, 9);
                            break;
                        case 3:
                            rolledThousands = random2(1, 9);
                            break;
                        case 4:
                            rolledTenThousands = random2(1, 9);
                            break;
                    }
                    tenThousands = rolledTenThousands;
                    thousands = rolledThousands;
                    hundreds = rolledHundreds;
                }
                // Example: a thousands digit of 2 with random2(2, 35) returning 2 yields an
                // ability of 2002.
                this.ability = (tenThousands * 10000) + (thousands * 1000) + (hundreds * 100) + random2(limit, maxValue);
                quantity = 1;
                return;
            default:
                return;
        }
    }
}
