/*
 * Runs an arrow-shooting match as a frame-driven state machine. update advances state and stateCnt
 * each frame, handleKeyPressed moves between states on FIRE and drives a pause menu, and render
 * draws the 3D scene plus the overlay chosen by state. A shot goes through state 0, a power gauge
 * in 2, a two-axis cursor aim in 4, a throw animation in 5, flight in 6 through FlightCamera, and
 * its score in 15. After three shots the table in 7 is shown; with playerMode 1 the computer's
 * turn in 11, 12 and 13 then fills its row with random scores. After four rounds state 14 picks
 * the winner, and state 10 hands control back to GameLoop.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds all match state as instance fields, except playerMode, difficulty, levelIndex and
 * shotScores, which are static and so shared by every instance.
 */
class BallGame implements GameScreen
{

  int waitCnt = 0;	
  /**
   * Held-key flags set by handleKeyPressed and cleared by handleKeyReleased; within this class
   * only key[4] is read.
   */
  boolean[] key = {
    false, 
    false, 
    false, 
    false, 
    false
  };
  FlightCamera flightCamera = new FlightCamera();
  /**
   * -1 while assets load; otherwise the stage number that update, render and handleKeyPressed
   * switch on.
   */
  short state = 0;
  int stateCnt = 0;
  int aimPhase = 0;
  /**
   * Frames each state animates, indexed by state. 0 marks a state that waits for input or runs its
   * own logic in update's stateLimit == 0 branch; state 1 runs 25 frames and state 12 runs 100.
   */
  final int stateLength[] = {0,25,0,14,0,20,15,0,20,20,5,0,100,0,0,0,5};
  /**
   * Added to stateCnt to get the animation frame, so state 3 plays frames 72..85 and state 12
   * plays 21..120.
   */
  final int stateOffset[] = {0,20,0,71,0,95,120,0,120,120,0,0,20,0,0,0,5};
  int rotateCnt = 0;
  int timerCnt = 50;
  int powerCnt = 0;
  boolean powerDirection = true;
  int maxPower = 10000;
  int[] baseSpeed = {2000,8400};
  /**
   * Per-axis aim value: updateOffset sets 200*(shotPos-20), move shifts it by -10000 plus wind,
   * and computeScore and FlightCamera read the result.
   */
  int[] shotSpeed = {0,0};
  /**
   * Cursor offsets in pixels, 0..maxRandom; index 0 is the vertical cursor's x and index 1 the
   * horizontal cursor's y.
   */
  int[] shotPos = {0,0};
  /**
   * Cap for shotSpeed[1] in move, and the scale that maps shotSpeed to 35 world units in
   * FlightCamera.
   */
  int bestSpeed = 10000;
  /**
   * Shots taken in this round, 0..2; advanceTurn wraps it to 0 after the third.
   */
  int numShot = 0;
  int numScore = 0;
  final int LAST_ROUND = 3;
  int currentRound = 0;
  final int ROUND_NUM = 4;
  /**
   * 0 plays the player's rounds alone; 1 adds a computer turn after each of the player's rounds.
   */
  static int playerMode = 1;
  /**
   * 0 while the player shoots, 1 during the computer's turn; drawScores and drawHud read it.
   */
  int currentPlayer;
  /**
   * Two rows (player, computer) of 12 shots, which is four rounds of three. A shot's slot is
   * currentRound*3 + shot number.
   */
  static int shotScores[][] = {{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
  int playerScore;
  int computerScore;
  int winner = 0;
  static final short resultArmFrame[] = {145, 120, 120};
  /**
   * 0..7 from resetRound. move turns it into x and y drift, and drawHud uses it to pick a 22-pixel
   * frame of the wind sprite.
   */
  int windDirection = 0;
  int maxWind = 5;
  int windSpeed = 0;
  Random rand = new Random();
  int holdCnt = 0;
  /**
   * True while the pause menu is open; update then returns early and key presses go to the menu.
   */
  boolean selectMode = false;
  int selectCnt = 0;
  /**
   * 0 is the main menu, 1 volume settings, 2 the exit confirmation.
   */
  int selectPage = 0;
  int teamcode = 1;
  int backgroundCode = 0;
  /**
   * Index into calculateScore's halfFlips, so 0..2.
   */
  static int difficulty=0;
  static int levelIndex = 0;
  boolean resultStarted = false;
  boolean pauseFlag = false;
  /**
   * Counts frames since the last setState; it feeds the FPS sample and times the hint text.
   */
  int frameCnt = 0;
  float FPS = 0;
  long timeCount = 0;
  long timeStamp = 0;
  /**
   * Milliseconds an aim phase may last before advanceAiming runs on its own.
   */
  long hitTime = 7000;
  int resultFrameCnt = 0;
  /**
   * Upper bound of shotPos, and the bound passed to randomAngle, which returns 0..139.
   */
  int maxRandom = 140;
  /**
   * Top-left of the aiming area; cursors are drawn at this point plus shotPos.
   */
  int[] position={20,32};
  /**
   * Starts in the loading state, and timeCount seeds the first FPS sample.
   */
  BallGame()
  {
    resetState();
    timeCount = System.currentTimeMillis();
  }
  /**
   * Prepares a fresh match: resetState clears the scores, resetRound draws new wind and resets the
   * arrow, then background levelIndex+1 is loaded.
   */
  public void startRound()
  {
    Scene3D.resetView();
    resetState();
    resetRound();
    Scene3D.loadBackground(levelIndex + 1);
    setupBackground();
  }
  /**
   * Returns to the loading state -1; update moves it to 0 once GameAssets.loading is false.
   */
  public void resetState()
  {
    this.state = -1;
    holdCnt = 0;
    selectMode = false;
    selectCnt = 0;
    pauseFlag = false;
    clearScores();
  }
  /**
   * Zeroes all 12 slots of both shotScores rows and the match counters; winner goes back to 1, the
   * tie value.
   */
  public void clearScores()
  {
    for(short i = 0; i < 2; i++)
    {
      for(short j = 0; j < 12; j++)
        shotScores[i][j] = 0;

    }

    playerScore = 0;
    computerScore = 0;
    winner = 1;
    currentRound = 0;
    waitCnt = 0;
    currentPlayer = 0;
    numShot = 0;
    resultFrameCnt = 0;
    resultStarted = false;
  }
  /**
   * Runs at the start of each shot through setState(0): zeroes the aim and power, draws new wind
   * and puts the flying arrow back at its start.
   */
  public void resetRound()
  {
    
    shotSpeed[0] = 0;
    shotSpeed[1] = 0;
    shotPos[0] = 0;
    shotPos[1] = 0;
    // nextInt(5) gives 0..4 m/s; nextInt(8) gives one of eight directions, 0..7.
    windSpeed = rand.nextInt(maxWind);
    windDirection = rand.nextInt(8);
    powerCnt = 0;
    powerDirection = true;
    elapsedTime = 0;
    flightCamera.resetArrow();
  }
  public void handleKeyReleased(int keyCode)
  {
    // The Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE are held in key[0..4].
    // A held key[4] stops the power gauge and cursor sweep in update().
    switch(keyCode){
        case Canvas.UP:
                key[0] = false;
                break;
        case Canvas.DOWN:
                key[1] = false;
                break;
        case Canvas.LEFT:
                key[2] = false;
                break;
        case Canvas.RIGHT:
                key[3] = false;
                break;
        case Canvas.FIRE:
                key[4] = false;
            break;
    }
  }

  /**
   * Routes a press to one of three places: the pause menu while selectMode is set, opening that
   * menu on key code -7, or the held-key flags plus the state transition on FIRE.
   */
  public void handleKeyPressed(int keyCode)
  {
    // Consumes one key press without acting on it, then clears the flag so later keys are handled.
    if(GameLoop.ignoreNextKey){
        GameLoop.ignoreNextKey = false;
        return;
    }
    if(selectMode)
    {
      // The page 0 cursor runs 0..2 (resume, settings, exit) and is clamped at the ends, not
      // wrapped.
      if(selectPage == 0)
      {
        if(keyCode == Canvas.UP)
        {
          selectCnt--;
          if(selectCnt < 0)
            selectCnt = 0;
        }
        else if(keyCode == Canvas.DOWN)
        {
          selectCnt++;
          if(selectCnt > 2)
            selectCnt = 2;
        }
        else if(keyCode == Canvas.FIRE)
        {
          if(selectCnt == 0)
            selectMode = false;
          else if(selectCnt == 1)
          {
            // Settings starts on its only row, 0, the volume.
            selectPage = 1;
            selectCnt = 0;
          }
          else if(selectCnt == 2)
          {
            // The exit confirmation opens with selectCnt 1, so NO is highlighted first.
            selectPage = 2;
            selectCnt = 1;
          }
        }
      }
      else if(selectPage == 1)
      {
            if(keyCode == Canvas.LEFT)
            {
                if(selectCnt == 0)
                    MusicPlayer.adjustVolume(false);
            }
            else if(keyCode == Canvas.RIGHT)
            {
                if(selectCnt == 0)
                    MusicPlayer.adjustVolume(true);
            }
            else if(keyCode == Canvas.FIRE || keyCode == -7)
            {
                selectPage = 0;
                selectCnt = 0;
            }
      }
      else if(selectPage == 2)
      {
        if(keyCode == Canvas.LEFT)
        {
          selectCnt--;
          if(selectCnt < 0)
            selectCnt = 0;
        }
        else if(keyCode == Canvas.RIGHT)
        {
          selectCnt++;
          if(selectCnt > 1)
            selectCnt = 1;
        }
        else if(keyCode == Canvas.FIRE)
          if(selectCnt == 0)
          {
            // YES: state 10 plays its five-frame animation and then hands control to GameLoop
            // state 1.
            setState((short)10);
            selectMode = false;
          }
          else
          {
            selectPage = 0;
            selectCnt = 0;
          }
      }
    }
    else if(keyCode == -7 && !selectMode && GameAssets.loading == false)
    {
                    key[0] = false;
                    key[1] = false;
                    key[2] = false;
                    key[3] = false;
                    key[4] = false;
      selectMode = true;
      selectPage = 0;
      selectCnt = 0;
    }
    else
      switch(keyCode)
      {
      case Canvas.UP:
        key[0] = true;
        break;

      case Canvas.DOWN:
        key[1] = true;
        break;

      case Canvas.LEFT:
        key[2] = true;
        break;

      case Canvas.RIGHT:
        key[3] = true;
        break;

      case Canvas.FIRE:
        key[4] = true;
        // Only FIRE changes state; the direction keys just set their flags.
        switch(state)
        {
        case 0:
          setState((short)1);
          break;

        case 2:
          // stateLength[2] is 0, so this passes as soon as state 2 is entered. powerCnt keeps the
          // value the gauge stopped on, and move reads it later.
          if(stateCnt >= stateLength[state])
          {
                            timerCnt = 0; 
                            // Arms the six-frame hold that update applies the next time state 2
                            // runs.
                            holdCnt = 1;
                            advanceState();
          }
          break;

        case 4:
          // Fixes the current cursor axis; the second press also computes the shot with move.
          advanceAiming();
          break;

        case 7:
          // Single player goes to the next round, or after round 3 to state 10. With the computer,
          // the player's table leads to the computer's turn (11), and the computer's table leads
          // to the next round or to the result (14).
          if(playerMode == 0)
          {
            currentRound++;
            // currentRound runs 0..3. Reaching LAST_ROUND+1 (4) means all four rounds are
            // played.
            if(currentRound >= LAST_ROUND+1)
            {
              setState((short)10);
              
            } else
            {
              setState((short)0);
            }
            
          } else
          {
            if(currentPlayer == 0)
            {
              currentPlayer = 1;
               setState((short)11);
            } else
            {
              currentRound++;
              if(currentRound >= LAST_ROUND+1)
              {
                setState((short)14);
              } else
              {
                currentPlayer = 0;
               setState((short)0);
              }
            }
          }
          break;
        case 10:
            // Ends the match straight from the result screen, showing the held arrow again first.
            Scene3D.heldArrowMesh.setRenderingEnable(true);
            GameLoop.setState((short)1);
          break;
        case 11:
          setState((short)12);
          break;

        case 14:
          setState((short)10);
          break;
            case 15:
                // Leaves the shot score; advanceState then picks the next shot or the end of the
                // round.
                advanceState();
                break;
        }
        break;
      }
  }
  
  /**
   * Turns the fixed cursor values and gauge power into the final landing offset in shotSpeed,
   * which computeScore and FlightCamera then read.
   */
  private void move()
  {
          // 0 at full power (10000) and 100 at none; small beside the 10000 scale of shotSpeed.
          int curve = (bestSpeed-powerCnt)/100;
          int maxCurve = 1000;
          int airConst[] = {0,0};
          // Wind adds 1000 per m/s. Directions 1..3 push x up and 5..7 push it down; 3..5 push y
          // up and 7, 0 and 1 push it down. So 0 and 4 leave x alone, and 2 and 6 leave y alone.
          if(windDirection > 0 && windDirection < 4)
          {
              airConst[0] = maxCurve*windSpeed;
          }
          else if(windDirection > 4 && windDirection < 8)
          {
              airConst[0] = -maxCurve*windSpeed;
          }
          if(windDirection > 2 && windDirection < 6)
          {
              airConst[1] = maxCurve*windSpeed;
          }
          else if(windDirection > 6 || windDirection < 2)
          {
              airConst[1] = -maxCurve*windSpeed;
          }       
          // Centres the aim: shotPos 70 gives 200*(70-20) = 10000 and so 0, and the sweep's
          // -4000..24000 becomes -14000..14000.
          shotSpeed[0] -= 10000;
          shotSpeed[1] -= 10000;
          
          shotSpeed[0] += airConst[0];
          shotSpeed[1] += airConst[1];
          
          shotSpeed[1] -= curve;
          if(shotSpeed[1] > bestSpeed)
              shotSpeed[1] = bestSpeed;
  }

    /**
     * Steps the aim from the first axis to the second, then to the shot. Each call restarts the
     * stopwatch and the sweep direction; phase 0 also gives the second cursor a random start and
     * zeroes elapsedTime.
     */
    private void advanceAiming()
    {
        holdCnt = 1;
        timeStamp = System.currentTimeMillis();
        powerDirection = true;
        switch(aimPhase){
            case 0:
                elapsedTime = 0;
                shotPos[1] = randomAngle();
                aimPhase=1;
                break;
            case 1:
                aimPhase=2;
                move();
                break;
        }
    }
    
  /**
   * Per-frame step. States with a nonzero stateLength count stateCnt up to that length while
   * animating, then call advanceState; states with length 0 run their own logic in the switch
   * below.
   */
  public void update()
  {
        short lastState = state; 
      frameCnt++;
    // FPS = 50 frames * 1000 ms / elapsed ms, so 2500 ms gives 20. setState zeroes frameCnt
    // but not timeCount, so a sample across a state change spans more than 50 frames.
    if(frameCnt % 50 == 0)
    {
      FPS = 50000F / (System.currentTimeMillis() - timeCount);
      timeCount = System.currentTimeMillis();
    }

    if(selectMode){
        MusicPlayer.stopMusic();
        // Holds the aim stopwatch at its elapsed time, so the menu's time does not count.
        timeStamp = System.currentTimeMillis() - elapsedTime;
        return;
    }
    
    if(!resultStarted){
      MusicPlayer.playMusic(0);
    }
    
    // Leaves loading only once GameAssets.loading is false.
    if(this.state==-1 && !GameAssets.loading)
    {
        this.state = 0;
    }
    
    
    int stateLimit = 0;
    // For state -1 the index throws and is swallowed, so stateLimit stays 0 and no case below
    // matches.
    try{
    	stateLimit = stateLength[this.state];
    }catch(Exception e){
	}

    // flyingArrowMesh is visible only during flight (6) and its score (15).
    if(this.state != 6 && this.state != 15)
                    Scene3D.flyingArrowMesh.setRenderingEnable(false);
    else
                    Scene3D.flyingArrowMesh.setRenderingEnable(true);
    if(stateLimit == 0)
    {
      switch(state)
      {
      case 2: 
          if(stateCnt>=stateLength[state]){
                // A nonzero holdCnt holds the gauge still for six frames (1 to 6, then 0) before
                // it starts swinging.
                if(holdCnt>0)
                {
                    if(holdCnt > 5)
                    {
                        holdCnt = 0;
                    } else
                    {
                        holdCnt++;
                    }
                }
                else 
                {
                    if(!key[4]){
                        updatePower();
                    }
                }
            
          }
        break;  
        case 4:

            switch(aimPhase){
                // The first two phases sweep shotPos[aimPhase] while FIRE is up. After hitTime ms
                // the phase fixes itself as if FIRE were pressed.
                case 0:
                case 1:
                    if(!key[4]){
                        updateOffset(aimPhase);
                    }
                    elapsedTime = System.currentTimeMillis() - timeStamp;
                    if(elapsedTime>hitTime){
                        advanceAiming();
                    }
                    break;
                case 2:
                    // Phase 2 waits 21 frames (waitCnt 0..20, then reset) before the throw
                    // animation of state 5.
                    if(waitCnt > 20)
                    {
                        waitCnt = 0;
                        setState((short)5);
                    } else
                    {
                        waitCnt++;
                    }
                    break;
            }
            break;
        case 13:
          // The same 21-frame wait, then the score table.
          if(waitCnt > 20)
          {
            waitCnt = 0;
            setState((short)7);
          } else
          {
            waitCnt++;
          }
          break;
      case 14: 

          // Music is chosen once per result: track 4 for single player or a player win, track 1
          // for a tie or a computer win. resultStarted also stops the playMusic(0) call above.
          if(!resultStarted){
              if(playerMode == 0){
                  MusicPlayer.playMusic(4);
        }else {
                    if(winner == 0){
                        MusicPlayer.playMusic(4);
                    }
                    else{
                        MusicPlayer.playMusic(1);
                    }
        }
                    resultStarted=true;
        }
            // Plays 21 arm frames starting at resultArmFrame[winner]+1.
            if(resultFrameCnt<=20){
                resultFrameCnt++;
                Scene3D.animateArm(resultArmFrame[winner]+resultFrameCnt);
            }
          break;
      
      }

    } else
      {
        if(stateCnt < stateLength[state])
        {
          stateCnt++;
          switch(state)  
          {
            case 6:

              // Flight runs 15 frames; at stateCnt 10, two thirds of 15, the view switches to the
              // side camera.
              flightCamera.interpolate(stateCnt, stateLength[state]);
            
              if(stateCnt == (2*stateLength[state])/3)
            Scene3D.setActiveCamera(Scene3D.sideCamera);
            
            break;
            default:
              // Arrow, arm and camera share one frame number, e.g. 96..115 in state 5.
              Scene3D.animateArrow(stateCnt + stateOffset[state]);
              Scene3D.animateArm(stateCnt + stateOffset[state]);
              Scene3D.animateCamera(stateCnt + stateOffset[state]);
              break;
          }
        }
                        else if(this.state == 10)
                        {
                                        // Once its five frames are done, state 10 hands over to
                                        // GameLoop state 1 instead of advancing.
                                        GameLoop.setState((short)1);
                        }
        else
        {
          // Animation done, so advanceState picks the next state.
          advanceState();
        }
      }

      
      // When the state changed during this call, images for the old state are released and those
      // for the new one are loaded; an IOException here is ignored.
      if(lastState !=this.state){
          try {
            GameAssets.releaseResultTables(lastState);
            GameAssets.loadNosImages(this.state);
          } catch (IOException ex) {
          }
      }
  }
  /**
   * Swings powerCnt by 1500 per frame: 0, 1500 ... 9000, then 10500 clamps to 10000 and turns. It
   * falls 8500 ... 1000, which is below 1500, so it snaps to 0 and turns again.
   */
  private void updatePower()
  {
    if(powerDirection)
    {
      powerCnt += 1500;
    } else
    {
      powerCnt -= 1500;
    }
    if(powerCnt >= maxPower)
    {
      powerCnt = maxPower;
      powerDirection = false;
    }
    if(powerCnt < 1500)
    {
      powerCnt = 0;
      powerDirection = true;
    }
  }

    /**
     * Sweeps one cursor by 23 pixels per frame between 0 and maxRandom, turning at each end, and
     * maps it to shotSpeed = 200*(pos-20): pos 0 gives -4000 and pos 140 gives 24000.
     * powerDirection is shared with the power gauge, and advanceAiming resets it to true.
     */
    private void updateOffset(int index) {
        int move = 23;
        if(powerDirection)
        {
            shotPos[index] += move;
        } else
        {
            shotPos[index] -= move;
        }
        if(shotPos[index] >= maxRandom)
        {
            shotPos[index] = maxRandom;
            powerDirection = false;
        }
        if(shotPos[index] <= 0)
        {
            shotPos[index] = 0;
            powerDirection = true;
        }
        shotSpeed[index] = 100 *(shotPos[index]-20)*2;
    }
  /**
   * Used before the computer's turn: main camera, all four textures set to teamcode, arm at frame
   * 0.
   */
  private void setupIntro(){
      Scene3D.setActiveCamera(Scene3D.mainCamera);
      Scene3D.setTextureImage(1,teamcode);
      Scene3D.setTextureImage(0,teamcode);
      Scene3D.setTextureImage(2,teamcode);
      Scene3D.setTextureImage(3,teamcode);
      Scene3D.animateArm(0);
  }
  /**
   * Same as setupIntro but with backgroundCode; it is used for state 0 and the result when the
   * computer plays.
   */
  private void setupBackground(){
      Scene3D.setTextureImage(1,backgroundCode);
      Scene3D.setTextureImage(0,backgroundCode);
      Scene3D.setTextureImage(2,backgroundCode);
      Scene3D.setTextureImage(3,backgroundCode);
      Scene3D.animateArm(0);
  }
  /**
   * Enters a state and runs its one-time setup. 0 starts a new shot, 6 swaps the held arrow for
   * the flying one under the aim camera, 11 shows the computer intro, 14 totals the scores, and 4
   * starts the first aiming phase.
   */
  private void setState(short state)
  {
    // Each state change restarts stateCnt and frameCnt, which also times the hint text.
    stateCnt = 0;
    this.state = state;
    frameCnt = 0;
    if(this.state == 0)
    {
        Scene3D.setActiveCamera(Scene3D.mainCamera);
        if(playerMode==1)setupBackground();

        // Runs every time state 0 begins, so the wind changes with each shot.
        resetRound();
    } else if(this.state == 6)
    {
        Scene3D.heldArrowMesh.setRenderingEnable(false);
                        Scene3D.flyingArrowMesh.setRenderingEnable(true);
      Scene3D.setActiveCamera(Scene3D.aimCamera);
    }else if(this.state!=1){
                if(this.state == 11){
                        setupIntro();
                }
                else if(this.state == 14){
                    if(playerMode==1)setupBackground();
                    int i;
                    // Adds onto totals zeroed by clearScores. winner 0 is player, 1 tie, 2
                    // computer; it indexes resultArmFrame and drawBar rows.
                    for(i = 0; i < 12; i++)
                    {
                      playerScore += shotScores[0][i];
                      computerScore += shotScores[1][i];
                    }

                    if(playerScore > computerScore)
                        winner = 0;
                    else if(playerScore == computerScore)
                        winner = 1;
                    else
                        winner = 2;
                    Scene3D.setActiveCamera(Scene3D.topCamera);
                }
                else if(this.state==4){
                    aimPhase=0;
                    // A random start for the vertical cursor, and the stopwatch base that update
                    // measures elapsedTime from.
                    shotPos[0]=randomAngle();
                    timeStamp = System.currentTimeMillis();
                }
            }
  }
  /**
   * Most states step to state+1. 1 goes to 2; 6 scores the flight and goes to 15; 12 fills the
   * computer's scores and goes to 13; 15 lets advanceTurn choose.
   */
  private void advanceState()
  {
    int newState = 0;
    switch(state)
    {
    default:
      newState = state + 1;
      break;
    case 1: 
      newState = 2;
      break;
        case 6:
            numScore = computeScore();
            newState=15;
            break;
    case 12: 
      calculateScore();
      newState = 13;
      break;
        case 15:
            newState=advanceTurn();
            break;
    }
    setState((short)newState);
  }
    /**
     * Each of the computer's three scores for the round counts heads in 2*halfFlips[difficulty]
     * coin flips, capped at 10. Ten flips at difficulty 0 average 5; eighteen at difficulty 2
     * average 9 and often reach the cap.
     */
    private void calculateScore() {
        
        int count =0;
        int halfFlips[]={5,7,9};
        for(short i = 0; i < 3; i++)
        {
                        count=0;
                        for(short j = 0; j < halfFlips[difficulty]*2; j++){
                                        count+=rand.nextInt(2);
                        }
              
              if(count > 10)
            count = 10;
          // Fills the computer row at round*3 + shot, the same slots the player uses.
          shotScores[1][currentRound * 3 + i] = count;
        }
        
    }

    /**
     * Scores by distance from the centre in shotSpeed/100 units: 10 points, minus one per 10
     * units. (3000, 4000) becomes (30, 40), distance 50, 100-50 = 50, and 50/10+1 = 6.
     */
    private int computeScore() {
        int result;
        int squaredDistance;
        
        squaredDistance = (shotSpeed[0]/100)*(shotSpeed[0]/100);
        squaredDistance += (shotSpeed[1]/100)*(shotSpeed[1]/100);
        result = 100 - (int)Math.sqrt(squaredDistance);
        // Integer division truncates toward zero, so distances 91 to 109 all give 1, and distance
        // 0 gives 11, which is clamped to 10.
        result = result/10 + 1;
        if(result < 0)
            result = 0;
        if(result > 10)
            result = 10;
        // Stored before advanceTurn increments numShot, so numShot is still this shot's index
        // 0..2.
        shotScores[0][currentRound * 3 + numShot] = result;
        return result;
    }

    /**
     * Counts the shot just scored. After the third it resets numShot and goes to 13 for the table;
     * otherwise it goes back to 0 with the main camera and the arm at frame 0.
     */
    private short advanceTurn() {
        numShot++;
        
        Scene3D.heldArrowMesh.setRenderingEnable(true);
        elapsedTime = 0;
        
        if(numShot >= 3)
        {
            numShot = 0;
            return 13;
        } 
        else
        {
            Scene3D.setActiveCamera(Scene3D.mainCamera);
            Scene3D.animateArm(0);
            return 0;
        }
    }


    
    /**
     * Draws the scene, then the HUD for states that show it, then the state's overlay, and on top
     * either the hint text or the pause menu. An exception is printed and ends the drawing inside
     * the try.
     */
    @Override
    public void render(Graphics g)
    {
        try
        {
            g.setColor(0);
            g.fillRect(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
            Scene3D.renderScene(g);

            g.setColor(0xff0000);
            
            if(state!=-1 && state!=13 && state!=15  && state!=6 && state!=7 && state!=14&&state!=10)
                drawHud(g);

            switch(state)
            {
                case -1:
                    GameAssets.drawLoadingScreen(g);
                    break;
                case 14: 
                    drawResultScreen(g);
                    break;
                case 10: 
                    GameAssets.drawLoadingScreen(g);
                    break;
                case 7:
                    drawScoreTable(g);
                    break;
                case 0: 
                case 11: 
                    drawBar(g, 35, 97, 3);
                    break;
                case 15: 
                    drawRoundScore(g);
                    break;
                case 2:  
                    if(stateCnt>=stateLength[state])
                        drawPowerGauge(g);
                    break;
                case 4:
                    switch(aimPhase){
                        case 0: 
                            drawAimPhase0(g);
                            break;
                        case 1:
                            drawAimPhase1(g);
                            break;
                        case 2:
                            drawAimPhase2(g);
                            break;
                    }
                    break;
                  
              }

            if(!selectMode){
                switch(state)
                {
                    case 0: 
                    case 2: 
                    case 4: 
                    case 11: 
                    case 14: 
                    case 15: 

                        GameAssets.drawHintText(g,state,0,frameCnt);
                        break;
                    case 7:


                        GameAssets.drawHintText(g,state,playerMode,frameCnt);
                        break;
                }
            } else 
            {

                
                // Centres the menu background on the canvas.
                int[] menuPos={(GameAssets.CANVAS_WIDTH-GameAssets.infoBg2.getWidth())/2,(GameAssets.CANVAS_HEIGHT-GameAssets.infoBg2.getHeight())/2};
                                GameAssets.drawTiledMask(g);
                                g.drawImage(GameAssets.infoBg2, menuPos[0], menuPos[1], g.TOP | g.LEFT);
                if(selectPage == 0)
                {
                                        String text[]={"RESUME","SETTINGS","EXIT"};
                    for(short j = 0; j < 3; j++)
                    {
                        // The entry at selectCnt is drawn in text style 1 and the others in style
                        // 0.
                        GameAssets.drawText(g, text[j], 60, menuPos[1]+10+15*j, j == selectCnt ? 1 : 0);
                    }

                }
                else if(selectPage == 1)
                {
                                String text[]={"VOLUME"};
                                int xPos=30;
                                int drawPos=105;
                    for(short j = 0; j < 1; j++)
                    {
                                                GameAssets.drawText(g, text[j], xPos, menuPos[1]+23+15*j, j == selectCnt ? 1 : 0);
                                                if(j==0)MenuScreen.drawTileRow(g, (short) drawPos,  menuPos[1]+23+15*j, MusicPlayer.volume, 6);
                    }
                }
                else if(selectPage == 2)
                {
                                String dString = "EXIT ?";
                                int[] textPos={(GameAssets.CANVAS_WIDTH-GameAssets.textWidth(dString,0))/2,menuPos[1]+16};
                                GameAssets.drawText(g, dString, textPos[0], textPos[1], 0);
                    // YES is highlighted when selectCnt is 0 and NO when it is 1, matching the
                    // FIRE handling on page 2.
                    if(selectCnt == 0)
                    {
                                                dString="YES";
                                                GameAssets.drawText(g, dString, 58, menuPos[1]+30, 1);
                                                dString="NO";
                                                GameAssets.drawText(g, dString, 98, menuPos[1]+30, 0);
                    } else
                    {
                                                dString="NO";
                                                GameAssets.drawText(g, dString, 98, menuPos[1]+30, 1);
                                                dString="YES";
                                                GameAssets.drawText(g, dString,  58, menuPos[1]+30, 0);
                    }
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

        // Outside the try, so it is still drawn when scene drawing failed.
        if(GameLoop.ignoreNextKey){
                GameAssets.drawMutedNotice(g);
        }
    }   

    private int randomAngle() {
      return rand.nextInt(maxRandom);
  }

    /**
     * Declared after hitTime, so the initialiser sees 7000 and sets 7. resetRound and
     * advanceAiming set it to 0, and state 4 recomputes it from timeStamp.
     */
    long elapsedTime = hitTime / 1000;
    /**
     * The stopwatch digit with hitTime 7000 is (7000-elapsed+400)/2000: 3 at 0 ms, 2 from 1401 ms,
     * 1 from 3401 ms and 0 from 5401 ms.
     */
    private void drawTimer(Graphics g) {
        int[] targetPos={40,52};
         int[] stopwatchPos={7,26};
         
         int[] timerPos={16,42};
         
        g.drawImage(GameAssets.targetImage, targetPos[0], targetPos[1], g.TOP|g.LEFT);
        g.drawImage(GameAssets.stopwatch, stopwatchPos[0],stopwatchPos[1], g.TOP|g.LEFT);

       g.setColor(255,0,0);
       GameAssets.drawStopwatch(g,(hitTime-elapsedTime+400)/2000,timerPos[0],timerPos[1]);
       
    }
  /**
   * Phase 0 shows only the vertical cursor; phase 1 adds the horizontal one, and phase 2 also
   * marks where they cross.
   */
  private void drawAimPhase0(Graphics g)
  {          
      
        drawTimer(g);
      g.drawImage(
        GameAssets.cursorVertical,
        position[0]+shotPos[0],
        position[1], g.TOP | g.LEFT);
  }
  private void drawAimPhase1(Graphics g)
  {
    drawTimer(g);
      g.drawImage(
        GameAssets.cursorVertical,
        position[0]+shotPos[0],
        position[1], g.TOP | g.LEFT);
      
      
      g.drawImage(
        GameAssets.cursorHorizontal,
        position[0],
        position[1]+shotPos[1], g.TOP | g.LEFT);
  }
  private void drawAimPhase2(Graphics g)
  {
    drawTimer(g);
    g.drawImage(
        GameAssets.cursorVertical,
        position[0]+shotPos[0],
        position[1], g.TOP | g.LEFT);
      
      
      g.drawImage(
        GameAssets.cursorHorizontal,
        position[0],
        position[1]+shotPos[1], g.TOP | g.LEFT);
      // Marker at the crossing point, shifted 3 pixels up and left.
      g.drawImage(GameAssets.cursorImage, position[0]+shotPos[0]-3,position[1]+shotPos[1]-3, g.TOP|g.LEFT);
  }
  /**
   * The marker's x is powerCnt/100, so 0..100 pixels along the bar, shifted left by 3.
   */
  private void drawPowerGauge(Graphics g)
  {
      int pos[]={(GameAssets.CANVAS_WIDTH-GameAssets.energyBar.getWidth())/2,170};
      int sizeW = powerCnt/100;
       g.drawImage(GameAssets.energyBar, pos[0], pos[1], g.TOP | g.LEFT);
       g.drawImage(GameAssets.energyBar2, pos[0]+sizeW-3, pos[1]-2, g.TOP | g.LEFT);
       System.out.println(powerCnt);
  }
    /**
     * Draws the title clipped to its box and the player's table at y 44; with the computer
     * playing, its table follows at y 118. Each setClip is reset to the full canvas so later
     * drawing is not cut off.
     */
    private void drawScoreTable(Graphics g) {
        int[] resultPos={6,12};
         
        int[] titlePos={40,4};
        int[] titleBox={95, 40};
         
        int[] tablePos={4,44};
         GameAssets.drawTiledMask(g);
        g.drawImage(GameAssets.arrowImage,resultPos[0],resultPos[1],g.TOP|g.LEFT);
        g.setClip(titlePos[0], titlePos[1], titleBox[0],titleBox[1]);
                g.drawImage(GameAssets.titleImage, titlePos[0],titlePos[1], g.TOP | g.LEFT);
		g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
        
        g.drawImage(GameAssets.resultTable1,tablePos[0],tablePos[1],g.TOP|g.LEFT);
        drawScores(g,tablePos[0],tablePos[1],0);
                if(playerMode==1){
                    tablePos[1] = 118;
                    g.drawImage(GameAssets.resultTable2,tablePos[0],tablePos[1],g.TOP|g.LEFT);
                                    drawScores(g,tablePos[0],tablePos[1],1);
                }
    }
    /**
     * The title image is drawn 40 pixels up inside the same 40-pixel-high box, so its second band
     * shows; the bar row is the winner.
     */
    private void drawResultScreen(Graphics g)
  {
    int[] resultPos={6,12};
         
        int[] titlePos={40,4};
        int[] titleBox={105, 40};
     
  g.drawImage(GameAssets.arrowImage,resultPos[0],resultPos[1],g.TOP|g.LEFT);
        g.setClip(titlePos[0], titlePos[1], titleBox[0],titleBox[1]);
                g.drawImage(GameAssets.titleImage, titlePos[0],titlePos[1]-titleBox[1], g.TOP | g.LEFT);
		g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
                
                
                int[] kPos={39,151};
                drawBar(g, kPos[0],kPos[1], winner);
                
  }

    /**
     * Picks row j of a strip of 18-pixel rows by clipping a 103x18 window and shifting the image
     * up j*18. States 0 and 11 use row 3, and the result uses rows 0..2.
     */
    private void drawBar(Graphics g, int xPos, int yPos, int j) {

          int barDim[]={103,18};
        int offset[]={36,2};
        int height=j*barDim[1];
        g.drawImage(GameAssets.resultTitleBg,xPos-offset[0],yPos-offset[1],g.TOP|g.LEFT);
        g.setClip(xPos,   yPos, barDim[0], barDim[1]);
        g.drawImage(GameAssets.resultTitle,xPos,yPos-height,g.TOP|g.LEFT);
        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
    }
 
    
 /**
  * Draws one row of shotScores: for each round played so far, three two-digit shot scores and the
  * round sum, then a three-digit total. For example, row 0 in round 1 shows rounds 0 and 1.
  */
 private void drawScores(Graphics g,int xPos,int yPos,int row) {
         
                int diff[] ={25,15};
                int cDiff[]={33,11};
                String first = "";
                String second = "";
                int roundScore[]={0,0,0,0,0};
                int count = currentRound+1;
                // the computer's row for the current round is not filled in yet
                if(row == 1 && currentPlayer ==0 ) count--;
                for(short j = 0; j < count; j++)
                {
                        for(short i = 0; i < 3; i++)
                        {
                                        first = first+shotScores[row][j*3+i];
                                        // Pads single digits, so 7 shows as 07 and 10 stays as it
                                        // is.
                                        if(first.length() < 2)  first="0" + first;
                                        GameAssets.drawText(g, first, xPos+diff[0]+cDiff[0]*i, yPos+diff[1]+(j*cDiff[1]), 0);
                                        first= "";
                        }
                        roundScore[j] = 0;
                        roundScore[j] += (shotScores[row][j*3+0]+shotScores[row][j*3+1]+shotScores[row][j*3+2]);

                        String sTmp = "";

                                        if(roundScore[j] < 10)
                                                        sTmp="0";

                                        GameAssets.drawDigits(g, sTmp+roundScore[j], xPos+132+0, yPos-1+diff[1]+(j*cDiff[1]), 0);

                                        sTmp="";

                }
                 // The computer total is skipped before its first round. The total sits at index
                 // LAST_ROUND+1 (4); rounds not yet played count as 0.
                 if(!(row==1 && currentRound==0 && currentPlayer == 0)){
                            roundScore[LAST_ROUND+1] = roundScore[0] + roundScore[1] + roundScore[2] + roundScore[3];
                            String sTmp = "";
                            if(roundScore[4] < 10)
                                sTmp="00";
                            else if(roundScore[4] < 100)
                                sTmp="0";
                            GameAssets.drawDigits(g, sTmp+roundScore[4], xPos+128+0, yPos+60, 0);
                            sTmp="";
                }
    }
    public void drawRoundScore(Graphics g)
    {
        int[] scoreScroll={64,142};
        int[] scorePos={111,146};
        
        g.drawImage(GameAssets.resultTable4, scoreScroll[0], scoreScroll[1],g.TOP|g.LEFT);
        // A two-digit score is shifted one pixel left.
        if(numScore>=10)
            GameAssets.drawText(g, numScore+"", scorePos[0]-1, scorePos[1],0);
        else
            GameAssets.drawText(g, numScore+"", scorePos[0], scorePos[1] ,0);
    }
    /**
     * The upper bar shows the round number, then either the remaining arrows or COM on the
     * computer's turn, and from state 1 onward the wind.
     */
    public void drawHud(Graphics g)
    {
                int[] windPos={151, 4};
                int[] windRectSize={22, 22};
                
                int[] windTextPos={109,11};
        
                int[] nosTextPos={3,11};
                int[] nosNumberPos={45,6};
                int[] arrowentryPos={66,6};

                int iconSpacing=11;
                int[] upperBarPos={0,1};

                int[] comCharPos={74,11};
                
                //draw UpperBar
                g.drawImage(GameAssets.upperBar, upperBarPos[0], upperBarPos[1], g.TOP|g.LEFT);
                
                //draw round label and number
                GameAssets.drawText(g, "ROUND ", nosTextPos[0], nosTextPos[1], 0);
                GameAssets.drawNosIcon(g,currentRound+1,nosNumberPos[0],nosNumberPos[1]);

                //draw one arrow icon per remaining shot
                if(currentPlayer==0){
                    // 3 - numShot icons, so three before the first shot and one before the last.
                    for(short arrow = 0; arrow < 3 - numShot; arrow++)
                            g.drawImage(GameAssets.arrowImage2,arrowentryPos[0]+arrow*iconSpacing,arrowentryPos[1],g.TOP|g.LEFT);
                }
                else{
                    GameAssets.drawText(g, "COM", comCharPos[0], comCharPos[1], 0);
                }
                //draw wind speed and direction
                if(state != 0){
                        GameAssets.drawText(g, windSpeed+" m/s", windTextPos[0], windTextPos[1], 0);
                        if(windSpeed > 0)
                        {
                            g.setClip(windPos[0], windPos[1], windRectSize[0], windRectSize[1]);
                            // The wind image is a strip of 22-pixel frames; shifting it left by
                            // windDirection*22 inside a 22x22 clip shows frame windDirection. At 0
                            // m/s no arrow is drawn.
                            g.drawImage(GameAssets.windDirection, windPos[0]-windDirection*windRectSize[0], windPos[1], g.TOP | g.LEFT);
                        }
                        g.setClip(0, 0, GameAssets.CANVAS_WIDTH, GameAssets.CANVAS_HEIGHT);
                }
    }

    // Moves the flying arrow and the aim camera from their start toward the shot's target view
    class FlightCamera {
        
        /**
         * Where a shot with both shotSpeed values at 0 lands.
         */
        final float targetCentre[]={864.14f, 25.79f, -6.42f};
        /**
         * The camera ends at the flight point minus these values.
         */
        final float cameraOffset []={150, 0,-50};
        /**
         * Cleared by interpolate when the shot leaves the box; while it stays true, the music
         * pauses on the last flight frame.
         */
        boolean onTarget = true;
        float scratchPos []=new float[3];
        float arrowPosition[]=new float[3];
        float cameraPosition[]=new float[3];
        /**
         * Sets the flight start to Scene3D.meshTranslation and marks the shot as on target again.
         */
        public void resetArrow() {
            for(short i = 0; i < 3; i++){
                        arrowPosition[i] = Scene3D.meshTranslation[i];
            }
            onTarget = true;
        }

        /**
         * Moves linearly from the start (meshTranslation, cameraTranslation) to a target: position
         * 10 of 15 is two thirds of the way. The target is offset by shotSpeed*35/10000 per axis,
         * so shotSpeed 10000 moves 35 units. A target beyond ±35 (z upward +40) is pushed 500
         * along x and 200 along the first such axis only, and clears onTarget until resetArrow.
         */
        public void interpolate(int position, int end) {
            float[] candidate = new float[3];
            final int delta = 35;
            
            candidate[0] = targetCentre[0];
            // shotSpeed[0] moves y and shotSpeed[1] moves z, both in the opposite direction:
            // shotSpeed[0] of 10000 lowers y by 35.
            candidate[1] = targetCentre[1] -(float)(shotSpeed[0]*delta)/bestSpeed;
            candidate[2] = targetCentre[2] -(float)(shotSpeed[1]*delta)/bestSpeed;
            if(candidate[1] > targetCentre[1] + delta){
                candidate[0] += 500;
                candidate[1] += 200;
                onTarget = false;
            } else if(candidate[1] < targetCentre[1] - delta){
                candidate[0] += 500;
                candidate[1] -= 200;
                onTarget = false;
            } else if(candidate[2] > targetCentre[2] + delta+ 5){
                candidate[0] += 500;
                candidate[2] += 200;
                onTarget = false;
            } else if(candidate[2] < targetCentre[2] - delta){
                candidate[0] += 500;
                candidate[2] -= 200;
                onTarget = false;
            }
            for(short i = 0; i < 3; i++){
                // With t = position/end, the arrow goes from meshTranslation at 0 to candidate at
                // end. The camera blends cameraTranslation and candidate the same way, then
                // subtracts cameraOffset.
                arrowPosition[i] = candidate[i]*position/end + Scene3D.meshTranslation[i]*(end-position)/end;
                cameraPosition[i] = 
                    Scene3D.cameraTranslation[i]*(end-position)/end +
                    candidate[i]*position/end -
                    cameraOffset[i];
                    
            }
            // The translation is relative to meshTranslation, so position 0 gives (0, 0, 0).
            Scene3D.flyingArrowMesh.setTranslation
                    (arrowPosition[0]-Scene3D.meshTranslation[0],
                    arrowPosition[1]-Scene3D.meshTranslation[1],
                    arrowPosition[2]-Scene3D.meshTranslation[2]);
            Scene3D.aimCamera.setTranslation(cameraPosition[0], cameraPosition[1], cameraPosition[2]);
            // Only on frame 14 of 15 and only for a shot inside the box.
            if(position == end - 1 && onTarget == true){
                   MusicPlayer.pauseMusic();
            }
        }


    }
}
