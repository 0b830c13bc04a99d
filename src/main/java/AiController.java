/**
 * Runs one computer-controlled token each tick through one update method per state: idle (0),
 * patrol (1), attack (2), engage (3), retreat (4) and evade (5), plus updateTarget for aiming.
 * Each state method first calls changeState with its number, which does exit and entry work only
 * when the state really changes, and then does nothing while stunTicks is positive. Decisions
 * combine fixed distance and angle thresholds with per-thousand randomChance rolls. They end in
 * movement calls such as cruise, turnToward, advance, runTo and steerAway, or in startAction,
 * whose result is kept in firing. While another token holds the ball, the engage state keeps
 * idleTicks, weights and lastBand across ticks to choose a behavior and strengthen it.
 */
final public class AiController extends Token {

	/**
	 * Behavior chosen on the previous engage tick; choosing a different one zeroes that behavior's
	 * weight.
	 */
	private int lastBand;
	/**
	 * Per-behavior counters indexed by the bandTable value, so that value must stay in 0..3; all
	 * four are cleared on entering state 3.
	 */
	private float[] weights = new float[4];
	/**
	 * Ticks spent engaging while the ball has a holder; divided by 20 to pick a bandTable column,
	 * and reset when the ball is free or state 3 is entered.
	 */
	private int idleTicks;

	/**
	 * Per-thousand chances, indexed by side.tier, that updateTarget sets turnRate to 10.
	 */
	private static int[] speedThresholds = 
		{100, 400, 700, 100, 0};

	/**
	 * Either 0 or 10; passed to side.pickTarget on every updateTarget call.
	 */
	private float turnRate;
	/**
	 * Time after which updateTarget rerolls turnRate; set 10 units past now on each reroll.
	 */
	private int nextCheck;
	/**
	 * Idle toggle: false cruises until within 150, true steers away while within 400 and is
	 * cleared once out of that range.
	 */
	private boolean sideSwitch;

	public AiController (Header member, int modelIndex, int kit, 
			Player side, Player opponents, int index) {
		super (member, modelIndex, kit, side, 
				opponents, index);
	}

	/**
	 * In subState 1, a token in stance 1 gains 12 charge per tick while its side's tier is at
	 * least 3, |posX| is at least 1476 and getHeading is within 60 of heading; otherwise it loses
	 * 12. Any other stance zeroes charge. Starting from 0, the rise stops at 264 after 22 ticks,
	 * because the test is charge < 256 before adding.
	 */
	public final void updateAttack () {
		changeState (2);

		if (stunTicks <= 0) {
			switch (mode) {
			case 0:
				prepare ();

				switch (subState) {
				case 0:
					tryPlayerAction ();

					break;

				case 1:
					if (stance == 1) {
						if (side.tier >= 3 && Math.abs (posX) >= 1476
								&& angleDistance (getHeading (), heading) < 60) {
							if (charge < 256) {
								charge += 12;
							}
						} else if (charge > 0) {
							charge -= 12;
						}
					} else {
						charge = 0;
					}

					tryFire ();

					// Shown only on the tick where tickCount is exactly 30.
					if (tickCount == 30) {
						hud.showMessage (messageFor (53, profile.id), 1, 20);
					}

					break;
				}
				finishTick ();

				break;
			}
		}
	}

	public final void updateEngage () {
		changeState (3);

		if (stunTicks > 0) {
			return;
		}

		// Decide actions.
		switch (mode) {
		case 0:
			if (side.hasInput) {
				prepare ();
			}

			switch (subState) {
			case 0:
				if (side.hasInput && tryPlayerAction ()) {
					return;
				}

				Token target;
				if ((target = ball.holder) == null) {
					idleTicks = 0;

					super.setThrottle (0.9f + side.randomRange (0, 0.1f));

					// Pursuit needs distance under 300, speed over 15, the ball at altitude 185 or
					// lower, this token not its last toucher, and a roll of 5 plus a randomRange
					// offset per thousand.
					if (distance < 300 && speed > 15
							&& ball.altitude <= 185
							&& ball.lastToucher != this
							&& randomChance (
									5 + (int)side.randomRange (-50, 50), 1000)) {
						// Returns only when canPursue reports success; otherwise the tackle roll
						// below still runs.
						if (canPursue ()) {
							return;
						}
					}

					if (ball.inPlay) {
						if (randomChance (200, 1000)) {
							if (isCloseRange ()) {
								engage (this.tacklePower, 0, 0);
							}
						}
					}
				} else {
					// While the holder is in subState 2 the token cruises, and idleTicks and
					// weights stay unchanged that tick.
					if (target.subState == 2) {
						cruise (0.8f, 0);
						return;
					}

					++idleTicks;
					setCooldown (150);

					// Maneuver in combat.
					int aiCycleCounter = idleTicks / 20;
					if (aiCycleCounter > 7) {
						aiCycleCounter = 7;
					}

					// Example: zone 250 gives row 2; every zone of 300 or more maps to row 3.
					int profileSeed = side.zone / 100;
					if (profileSeed > 3) {
						profileSeed = 3;
					}

					byte behavior = bandTable [side.tier][profileSeed][aiCycleCounter];
					// The increment comes before the change check, so on the n-th consecutive tick
					// after switching to a behavior its weight is n - 1.
					weights [behavior] += 1.0f;

					// A changed behavior restarts its weight.
					if (behavior != lastBand) {
						weights [behavior] = 0.0f;
					}

					lastBand = behavior;

					// Run AI profile.
					switch (behavior) {
					case 0:
						// Runs to a point 200 units from the ball along the side's facing
						// direction.
						runTo (1.1f, ball.posX, ball.posZ + (200 * side.facingSign), false, false, 0);
						break;

					// Any behavior other than 0, 1 and 2 also gets steerAway at 1.2.
					default:
					case 3:
						steerAway (1.2f);
						break;
					case 1:
					case 2:
						byte motivation = 0;
						if (behavior == 2) {
							motivation = 1;
						}

						// Turbo is 0.65, plus 0.15 for behavior 2, plus up to 0.2 as the weight
						// rises to 100. Example: behavior 2 with weight 50 gives 0.65 + 0.15 + 0.1
						// = 0.9.
						float turbo = 0.65f + (0.15f * motivation);
						turbo += 0.2f * (((weights [behavior] > 100.0f) ? 100.0f
								: weights [behavior]) / 100.0f);

						steerAway (turbo);
					}
				}
				break;

			case 1:
				// Attack.
				if (side.hasInput) {
					firing |= tryFire ();
				}

				if (!firing) {
					// A positive passesLeft takes the last else branch, which turns away and
					// spends a pass if chooseManeuver starts firing.
					if (side.passesLeft <= 0) {
						if (hasOpening ()) {
							// With player input and no passes left, tier 4 advances and the other
							// tiers turn, and both skip the action rolls.
							if (side.hasInput && side.passesLeft == 0) {
								switch (side.tier) {
								case 4:
									advance (0.8f);

									return;
								default:
									turnToward (1, 90);
								}

								return;
							}

							float wantedAngle = getTargetAngle ();
							float d = angleDistance (heading, wantedAngle);
							// Compared with the other tiers, tier 4 starts action 1 near the
							// wanted angle more often (120 against 20 per thousand) and action 0
							// less often (80 against 120).
							if (side.tier == 4) {
								if (d < 110 && randomChance (120, 1000)) {
									firing = startAction (1);
									return;
								} else if (aimTarget != null
										&& randomChance (80, 1000)) {
									firing = startAction (0);
									releaseTarget ();
									return;
								}

								advance (0.8f);

								hud.queueMessage (messageFor (51, profile.id));
							} else {
								if (d < 110 && randomChance (20, 1000)) {
									firing = startAction (1);
									return;
								} else if (aimTarget != null
										&& randomChance (120, 1000)) {
									firing = startAction (0);
									releaseTarget ();
									return;
								}

								turnToward (1, 90);

								hud.queueMessage (messageFor (52, profile.id));
							}
						} else if (isFlanked ()) {
							if (side.hasInput && side.passesLeft == 0) {
								advance (1);

								return;
							}

							if (inStrikeZone ()) {
								// Distance to the point at posX 0 and |posZ| 4016.
								float distY = 4016 - Math.abs (posZ);
								float distance = (float)Math
										.sqrt (posX * posX + distY * distY);
								// Under 800 the shot always goes; beyond that the chance is (2000
								// - distance) in 12000, so at 1400 it is 600/12000, or 5%.
								if (distance < 800
										|| randomChance (
												(int)(2000 - distance),
												12000)) {
									// A clear shot plus a 300-per-thousand roll starts action 0;
									// otherwise action 1 starts.
									if (hasClearShot () && randomChance (300, 1000)) {
										firing = startAction (0);
									} else {
										firing = startAction (1);
									}

									return;
								}
							}

							if (aimTarget != null && randomChance (60, 1000)) {
								firing = startAction (0);
								releaseTarget ();
							} else {
								advance (1);

								hud.showMessage (messageFor (51, profile.id), 1, 20);
							}
						} else {
							// Indexes three-entry arrays, so profile.level must be 1 to 3; level 3
							// gives turbo 0.8, d0 40 and d1 100.
							int index = profile.level - 1;

							// Strafe.
							float turbo = (new float[] {0.7f, 0.7f, 0.8f})[index];
							int d0 = (new int[] {50, 50, 40})[index],
									d1 = (new int[] {150, 130, 100})[index];

							float d = turnToward (turbo, 90);
							// && binds tighter than ||. Passing limitTable alone is enough;
							// otherwise d must be non-negative and one roll must pass, the d1 roll
							// only when d is below minRangeTable.
							if (tickCount > limitTable [profile.level]
									|| d >= 0
									&& (randomChance (d0, 1000) || (d < minRangeTable [profile.level] && randomChance (
											d1, 1000)))) {
								chooseManeuver ();
							}

							return;
						}
					} else {
						turnToward (0.6f, -90);

						if (randomChance (20 * 10, 1000)) {
							chooseManeuver ();
							if (firing) {
								// Use up passesLeft.
								--(side.passesLeft);
							}
						}
					}
				}

				break;

			default:
				break;
			}

			break;
		}
	}

	/**
	 * Dereferences ball.holder, so both callers reach it only while the ball has a holder. Within
	 * distance 300 it first tries a pursuit roll, then a tackle or a clearance against a holder
	 * within 80 units.
	 */
	private void steerAway (float turbo) {
		super.setThrottle (turbo);

		if (distance >= 0 && distance < 300) {
			if (speed > 15 && ball.altitude <= 185
					&& randomChance (5 + pickOffset (), 1000)) {
				// Returns whether or not canPursue succeeds.
				canPursue ();
				return;
			}

			Token t = ball.holder;
			if (t.stance != 0) {
				// Are we even close?
				float dx = t.posX - posX,
						dy = t.posZ - posZ;
				if (dx * dx + dy * dy < 80 * 80) {
					if (t.looseTouch > 0) {
						// A positive looseTouch always triggers the tackle, with power equal to
						// looseTouch times the tier's tackleScale.
						tackle ((int)(t.looseTouch * tackleScale [side.tier]));

						setCooldown (2500);

						return;
					}

					// Low chances for a random tackle.
					if (randomChance (140, 1000)) {
						tackle ((int)((6 + randomInt (6)) * tackleScale [side.tier])
								* 33 / 33);

						setCooldown (5000);

						return;
					}

					// Reached only when neither tackle fires: 45 per thousand to clear the ball.
					if (randomChance (45, 1000)) {
						clearBall ();
					}
				}
			}
		}
	}

	/**
	 * Beyond distance 170 it runs to the ball; otherwise updateBody runs, and chaseTarget is
	 * cleared when distance exceeds dangerDist.
	 */
	public final void updateRetreat () {
		changeState (4);

		if (stunTicks <= 0) {
			if (distance > 170) {
				runTo (0.8f, ball.posX, ball.posZ, false, true, 0);
				return;
			}

			updateBody ();

			if (distance > dangerDist) {
				// Got away.
				chaseTarget = null;
			}
		}
	}

	public final void updateEvade () {
		changeState (5);

		if (stunTicks > 0) {
			return;
		}

		updateBody ();
	}

	/**
	 * turnRate is rerolled only when now passes nextCheck; it becomes 10 only with no passes left,
	 * |posX| under 680 and a passed tier roll. pickTarget runs every call with the stored value.
	 */
	public final void updateTarget () {
		if (nextCheck < now) {
			if (side.passesLeft == 0 && Math.abs (posX) < 680
					&& randomChance (speedThresholds [side.tier], 1000)) {
				turnRate = 10;
			} else {
				turnRate = 0;
			}

			nextCheck = now + 10;
		}

		aimTarget = side.pickTarget (this, turnRate);
	}

	public final void updateIdle () {
		changeState (0);

		if (stunTicks > 0) {
			return;
		}

		switch (mode) {
		case 0:
			// Decide actions.
			switch (profile.level) {
			case 1:
			case 2:
				if (side.tier == 0 && ball.holder != null) {
					if (!sideSwitch) {
						cruise (1, 0);

						// Arms the switch within 150; the release radius below is the wider 400,
						// so the token keeps steering away until it is clear of it.
						if (distance < 800 && distanceSquared () < 150 * 150) {
							sideSwitch = true;
						}
					} else {
						if (distance < 800
								&& distanceSquared () < 400 * 400) {
							steerAway (1);
							return;
						}

						cruise (1, 0);

						sideSwitch = false;
					}

					return;
				}

				cruise (1, 0);

				break;

			case 3:
				cruise (1, 0);
			}

			break;
		}
	}

	public final void updatePatrol () {
		changeState (1);

		if (stunTicks > 0) {
			return;
		}

		switch (mode) {
		case 0:
			// Decide actions.
			if (ball.inPlay && side.roleId == 1
					&& laneTable [stance][15]) {
				if (isFlanked ()) {
					// distY equals posZ + 3578 * facingSign. The engage chance is (600 - distance)
					// in 800, so at distance 200 it is 400/800, or 50%.
					float distY = posZ - 3578 * -side.facingSign;
					float distance = (float)Math.sqrt (posX * posX + distY
							* distY);

					if (randomChance ((int)(600 - distance), 800)) {
						super.setThrottle (1);
						engage (this.tacklePower, 0, 0);

						return;
					}
				} else {
					if (randomChance (300, 1000)) {
						if (inRange ()) {
							super.setThrottle (1);
							engage (this.tacklePower, 0, 0);

							return;
						}
					}
				}
			}

			switch (profile.level) {
			case 1:
				cruise (0.7f, 0);

				return;

			case 2:
				cruise (0.8f, 0);

				return;

			case 3:
				cruise (0.9f, 0);
			}

			break;
		}
	}

	/**
	 * With player input and no passes left, the move depends on the tier; otherwise it depends on
	 * the profile level. Each level prefers action 0 when aimTarget is set and releases that
	 * target afterwards.
	 */
	private void chooseManeuver () {
		if (side.hasInput && side.passesLeft == 0) {
			switch (side.tier) {
			case 0:
				turnToward (0.75f, 90);
				break;

			case 1:
			case 2:
				turnToward (0.70f, 90);
				break;

			case 3:
			case 4:
				advance (0.9f);
				break;

			default:
				break;
			}

			return;
		}

		switch (profile.level) {
		case 1:
			// Only tier 0 gets this roll: 20 plus the truncated side.randomRange(-80, 80) per
			// thousand.
			if (side.tier < 1 && randomChance (20 + (int)side.randomRange (-80, 80), 1000)) {
				hud.showMessage (
						messageFor (54, profile.id),
						1, 15);

				firing = startAction (2);
			} else if (aimTarget != null) {
				firing = startAction (0);
				releaseTarget ();
			} else if (side.tier <= 1 && randomChance (70, 1000)) {
				firing = startAction (2);
			} else {
				turnToward (0.75f, 90);

				hud.queueMessage (messageFor (53, profile.id));
			}

			break;

		case 2:
			if (aimTarget != null) {
				firing = startAction (0);
				releaseTarget ();
			} else {
				turnToward (0.7f, 90);

				hud.queueMessage (messageFor (53, profile.id));
			}

			break;

		case 3:
			if (aimTarget != null) {
				firing = startAction (0);
				releaseTarget ();
			} else {
				turnToward (0.9f, 90);

				hud.queueMessage (messageFor (53, profile.id));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Leaving state 3 calls exitState, and entering state 3 zeroes idleTicks, all four weights and
	 * firing, so each engagement starts afresh. Case 4 does nothing in either switch.
	 */
	private void changeState (int newState) {
		int opState = aiState;
		if (opState != newState) {
			// Fired only when the state has changed.
			switch (opState) {
			case 4:
				break;

			case 3:
				exitState ();
			}

			switch (newState) {
			case 4:
				break;

			case 3:
				idleTicks = 0;
				weights [3] = weights [2] = weights[1] = weights[0] = 0;
				firing = false;
			}

			aiState = newState;
		}
	}

}
