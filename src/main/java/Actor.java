/**
 * Actor keeps game objects in static, sorted, doubly linked lists. create builds each actor from a
 * numeric record and inserts it into list 1 by a key made of group, pixel y and pixel x.
 * initSprites gives types 1, 2, 10 and 13 their sprites, and it has to run before the per-frame
 * calls can use them. Each frame, tick moves type-1 and type-6 actors toward their targets, runs
 * type-2 timer-driven animation and recomputes screen positions. render then draws sprites and
 * fills HUD rows through BinaryReader in list order. Positions are fixed point with 8 fractional
 * bits and are turned into pixels against BinaryReader's camera and offsets.
 */
final class Actor
{
  /** pályánkénti eltolások: {pálya, dx, dy, azonosítók...} */
  private static int[][] presets = new int[0][];
  /** pályánkénti paraméter-korrekciók: {pálya, dx, dy, azonosítók...} */
  private static int[][] adjustments = new int[0][];
  /** rétegenkénti, rendezett láncolt listák fejei */
  static Actor[] buckets = new Actor[4];

  /**
   * Selects the param layout in create and the behaviour in tick, render and initSprites; -1 marks
   * an actor that tick unlinks.
   */
  int type;
  /**
   * Key matched by findById and against the id columns of presets and adjustments.
   */
  int id;
  /** rendezési csoport */
  private int group;
  /**
   * Per-type data sized by create. For type 1: [0] sprite table index, [1] start animation, [2]
   * queued animation or -1, [3] phase, [4] sweep switch, [5] fixed-point sweep offset, [6] sweep
   * range class.
   */
  int[] param;

  /** a lista indexe, amelyre fel van fűzve; -1, ha egyikre sem */
  private int bucket = -1;
  /** 8 bites fixpontos X */
  int x;
  /** 8 bites fixpontos Y */
  int y;
  /**
   * -1 makes toScreenX skip wrapping; create sets it from the record for most types and to 2 for
   * type 6.
   */
  int layer;
  /**
   * tick and resort read this before unlinking, because unlink sets it to null.
   */
  Actor next;
  private Actor prev;
  /**
   * Key stored at insertion time; resort compares it with a fresh sortKey to find actors that have
   * moved.
   */
  private int order;
  /**
   * Target in the same fixed-point units as x/y for type 1, or as param[2]/param[3] for type 6; it
   * is used only while flag 32 is set.
   */
  private int targX;
  private int targY;
  /**
   * Type 1 scales velocity through scaleByTime; type 6 treats it as units per 1000 time units.
   */
  private int vx;
  private int vy;
  /**
   * Pixel position from updateScreenPos, copied into the sprite before it is drawn.
   */
  int screenX;
  int screenY;
  /** bitjelzők: 1 = nem frissül, 2 = nem rajzolódik, 4/8 = sprite-irány, 32 = célpont felé mozog */
  int flags;
  /**
   * Null until initSprites creates it, and for types 1, 10 and 13 only when param[0] and param[1]
   * are both non-negative, so every use tests for null.
   */
  SoundPlayer sprite;

  /**
   * Covers every list; actors of other types are skipped, including their screen update. The
   * screen position is computed first so the sprite starts where the actor is drawn.
   */
  static void initSprites()
  {
    Actor actor;
    for (int queue = 0; queue < buckets.length; queue++)
    {
      for (actor = buckets[queue]; actor != null; actor = actor.next)
        switch (actor.type)
        {
          case 1 :
          case 2 :
          case 10:
          case 13:
          {
            actor.updateScreenPos();
            switch (actor.type)
            {
            case 1:
            	// A negative sprite table index or animation means no sprite, and the actor keeps
            	// a null sprite.
            	if (actor.param[0] > -1
            	 && actor.param[1] > -1){
                actor.sprite = new SoundPlayer(
                		BinaryReader.spriteTable[actor.param[0]],
                		actor.screenX,
                		actor.screenY);
                actor.sprite.setAnim(actor.param[1], -1);
            	}
              break;
            case 2 :
              // Type 2 uses table entry 7 at the origin; render places it each frame.
              actor.sprite = new SoundPlayer(BinaryReader.spriteTable[7], 0, 0);
              break;
            case 10 :
              if (actor.param[0] > -1
               && actor.param[1] > -1){
                actor.sprite = new SoundPlayer(
                		BinaryReader.spriteTable[actor.param[0]],
                		actor.screenX,
                		actor.screenY);
                actor.sprite.setAnim(actor.param[1], -1);
            	}
              break;
            case 13 :
            	if (actor.param[0] > -1
            	 && actor.param[1] > -1){
                actor.sprite = new SoundPlayer(
                		BinaryReader.spriteTable[actor.param[0]],
                		actor.screenX,
                		actor.screenY);
                actor.sprite.setAnim(actor.param[1], -1);
            	}
              break;
            }
          }
        }
    }
  }

  /**
   * Per-frame update: sprite advance, per-type logic, then screen position, for each actor that is
   * not skipped.
   */
  static void tick()
  {
    Actor actor, next;
    for (int queue = 0; queue < buckets.length; queue++)
    {
      for (actor = buckets[queue]; actor != null; actor = next)
      {
        // Captured first because type -1 is unlinked below, which clears actor.next and would end
        // the walk.
        next = actor.next;
        // Flag 1 freezes an actor. Once the phase is above zero, only types that isActive accepts
        // are updated; a skipped actor also keeps its old screen position.
        if ((actor.flags & 1) != 0 
         || (BinaryReader.currentPhase > 0 
          && !actor.isActive()))
          continue;
        // Sprites of drawn actors (flag 2 clear) advance by the frame time before the type logic
        // runs.
        if (actor.sprite != null
        && (actor.flags & 2) == 0)
          actor.sprite.advance(BinaryReader.frameTime);
        
        switch (actor.type)
        {
        case -1: 
          actor.unlink(); 
          break;
          
        case 1:
        // Type 1 acts only in the phase stored in param[3].
        if ( actor.param[3] == BinaryReader.currentPhase)
        {
          int timeSlice = BinaryReader.frameTime;
          final int lastX = actor.x; final int lastY = actor.y;
          
          // mozgás a célpont felé
          if ((actor.flags & 32) != 0) 
          {
            // Each axis steps by velocity scaled to the frame time and is clamped so it cannot
            // pass the target.
            actor.x += BinaryReader.scaleByTime(actor.vx, timeSlice);
            actor.y += BinaryReader.scaleByTime(actor.vy, timeSlice);
            // Clamp example: vx positive, targX 2560, x stepping to 2600, so x is set back to
            // 2560.
            if ((actor.vx > 0 && actor.x > actor.targX)
             || (actor.vx < 0 && actor.x < actor.targX)) actor.x = actor.targX;
            if ((actor.vy > 0 && actor.y > actor.targY) 
             || (actor.vy < 0 && actor.y < actor.targY)) actor.y = actor.targY;
              
            if (actor.x == actor.targX
             && actor.y == actor.targY)
            {
              // Exact arrival on both axes ends the movement by clearing flag 32 and zeroing the
              // velocity.
              actor.clearTarget();
              actor.setVelocity(0,0);
            }
            if (actor.x == lastX
             && actor.y != lastY)
            {
            }
   
          }
          
          // a sorban álló animáció indul, ha az előző véget ért
          if (actor.sprite != null
            && actor.sprite.isFinished()
            && actor.param[2] != -1)
          {
            // Once the current animation finishes, the one queued in param[2] by setSpriteAt
            // starts, and the queue is reset to -1 so it plays only once.
            actor.sprite.setAnim(actor.param[2], -1);
            actor.param[2] = -1;
          }
          
          if (actor.sprite != null
            && actor.sprite.state != -1)
          {
            final int hMin;
            // param[6] picks the sweep range hMin in pixels: 0 gives 7, 1 gives 6, 2 gives 5 and
            // anything else 0.
            switch (actor.param[6])
            {
              case 0: hMin = 7; break;
              case 1: hMin = 6; break;
              case 2: hMin = 5; break;
              default: hMin = 0; break;
            }
            // With param[4] set to 1 (through setActivated), param[5] sweeps by width each frame,
            // where width is what dampedStep returns for this frame time.
            if (actor.param[4] == 1)
            {
              int width = BinaryReader.dampedStep(
                0, hMin << 8, 
                BinaryReader.frameTime, 1500);
              // Example with hMin 7: a non-negative pixel value rises until it reaches 8, then
              // param[5] becomes -1792 (-7 pixels). The negative branch then rises until the value
              // is no longer negative and pins it to 0, so the offset runs from -7 through 0 to 7
              // and restarts.
              if ((actor.param[5]+ (BinaryReader.viewOffset >> 1)) >> 8 >= 0)
              {
                actor.param[5] += width;
                if ((actor.param[5]+ (BinaryReader.viewOffset >> 1)) >> 8 >= hMin + 1)
                  actor.param[5] = -hMin << 8; 
              } else
              if ((actor.param[5]+ (BinaryReader.viewOffset >> 1)) >> 8 < 0) 
              {
                actor.param[5] += width;
                if ((actor.param[5]+ (BinaryReader.viewOffset >> 1)) >> 8 >= 0) 
                  actor.param[5] = 0;
              }
            }
          }
         }
         break;
        case 2:
          // Type 2 acts only in the phase stored in param[12].
          if (actor.param[12] == BinaryReader.currentPhase )
          {
            // Starts the animation only when param[3] is non-zero, param[5] is 1, the clock runs,
            // the current timer slot is non-negative and has been reached by timerValue, and the
            // sprite is idle (state -1). The actor named by param[17] is activated at the same
            // time.
            if (actor.param[3] != 0
              && actor.param[5] == 1 && BinaryReader.isClockRunning
              && BinaryReader.timers[BinaryReader.timerIndex] >=  0
              && BinaryReader.timerValue >= BinaryReader.timers[BinaryReader.timerIndex] 
              && actor.sprite != null
              && actor.sprite.state == -1) {
              Actor track;
              if (actor.param[17] > -1 
                  && (track = findIfValid(actor.param[17])) != null)
                track.setActivated(true);
              actor.sprite.setAnim(BinaryReader.queueIndex, -1);
              // queueIndex moves on by one and wraps past the last frame. With frameCount 4, 1
              // becomes 2 and 3 becomes 0; a negative value becomes 3.
              BinaryReader.queueIndex =
                  (BinaryReader.queueIndex++ < 0) ? actor.sprite.frames.frameCount() - 1 
                : (BinaryReader.queueIndex > actor.sprite.frames.frameCount() - 1) ? 0
                : BinaryReader.queueIndex;          
            }
            // While the animation plays, any one failed start condition stops it and deactivates
            // the linked actor. A negative timer slot does not stop it.
            if (actor.sprite != null
             && actor.sprite.state != -1
             && (actor.param[3] == 0 
               || actor.param[5] == 0 
               || !BinaryReader.isClockRunning
               || (BinaryReader.timers[BinaryReader.timerIndex] >=  0
                && BinaryReader.timerValue < BinaryReader.timers[BinaryReader.timerIndex])
               || actor.param[12] != BinaryReader.currentPhase)){
              Actor track;
              if (actor.param[17] > -1 
                && (track = findIfValid(actor.param[17])) != null)
                track.setActivated(false);
              actor.sprite.setAnim(-1, -1);
            }
            if (actor.sprite != null 
            && actor.sprite.state != -1)
              actor.sprite.advance(BinaryReader.frameTime);
          }
          break;
          
        case 6:
          if ((actor.flags & 1) == 0)
          {
            // While param[21] and param[22] are both positive, the actor is held and param[21]
            // counts down by frameTime; it is released once param[21] drops to 0 or below.
            // Example: 120 with frameTime 50 holds for three frames (120, 70, 20, then -30
            // releases).
            if (actor.param[21] >  0
              && actor.param[22] > 0) 
            {
              BinaryReader.holdActor(actor);
              actor.param[21] -= BinaryReader.frameTime;
              if (actor.param[21] <= 0) BinaryReader.releaseActor(actor);
            }
            
            int timeSlice = BinaryReader.frameTime;
            
            // Type 6 moves its param[2]/param[3] copy rather than x/y, so its list key and screen
            // position stay at the start point.
            final int lastX = actor.param[2]; 
            final int lastY = actor.param[3];
            
            if ((actor.flags & 32) != 0)
            {
              // Example: vx 512 over 50 time units steps 25. Integer division truncates, so vx 10
              // over 50 steps 0.
              final int ix = (actor.vx * timeSlice) / 1000;
              final int iy = (actor.vy * timeSlice) / 1000;
              actor.param[2] += ix;
              actor.param[3] += iy;
              if ((actor.vx > 0 && actor.param[2] > actor.targX) 
              || (actor.vx < 0 && actor.param[2] < actor.targX)) actor.param[2] = actor.targX;
              if ((actor.vy > 0 && actor.param[3] > actor.targY) 
                || (actor.vy < 0 && actor.param[3] < actor.targY)) actor.param[3] = actor.targY;
              
              if (actor.param[2] == actor.targX
               && actor.param[3] == actor.targY)
              {
                actor.clearTarget();
                actor.setVelocity(0,0);
              }
              if (actor.param[2] == lastX
               && actor.param[3] != lastY)
              {
              }
            }
          }
          break;
        }
        
        // Runs after movement so that render draws this frame's position.
        actor.updateScreenPos();
      }
    }
    
  }

  /**
   * Draws each list in sort order and updates HUD rows for actors that pass the same phase filter
   * as tick.
   */
  static void render()
  {
    Actor actor;
    for (int queue = 0; queue < buckets.length; queue++)
    {
      // Reset for each list, so each list can trigger beginSpecialPass once.
      boolean specialPass = false;
      for (actor = buckets[queue];
          actor != null; 
          actor = actor.next)
      {
        // listánként egyszer, az első ilyen elemnél
        if (actor.type == 1
         && actor.param[0] >= 24 
         && actor.param[0] <= 34
         && !specialPass)
        {
          BinaryReader.beginSpecialPass();
          specialPass = true;
        } 
        if (BinaryReader.currentPhase <= 0 
         || actor.isActive())
        {
          // When modeTable[5] is 5, HUD row 7 is shown with hudValues[5] for each drawable actor.
          if (BinaryReader.modeTable[5] == 5 
           && (actor.flags & 2) == 0 )
          {
            BinaryReader.showHudRow(7, false);
            BinaryReader.hudRows[7][1] = -1;
            BinaryReader.hudRows[7][2] = BinaryReader.hudValues[5];
          }
          
          switch (actor.type)
          {
          case 1:
            if (actor.param[3] == BinaryReader.currentPhase)
            {
              // While sweeping, HUD row 8 shows the frame data plus 10000 and the absolute sweep
              // offset; it is hidden again after the sprite is drawn. Example: param[5] -1792
              // gives 7 when viewOffset is 0.
              if (actor.param[4] == 1
                  && actor.sprite != null){
                BinaryReader.showHudRow(8, false);
                final int frame = actor.sprite.frames
                    .getFrameAt(actor.sprite.state, actor.sprite.frameIndex);
                final int frameData = actor.sprite.frames.getFrameData(frame);
                BinaryReader.hudRows[8][1] = -5000 ;
                BinaryReader.hudRows[8][2] = frameData + 10000 ;
                BinaryReader.hudRows[8][5] = 
                   ((actor.param[5] + (BinaryReader.viewOffset >> 1)) >> 8 < 0) 
                  ?  -((actor.param[5] + (BinaryReader.viewOffset >> 1)) >> 8)
                  :  ( (actor.param[5] + (BinaryReader.viewOffset >> 1)) >> 8);
                BinaryReader.hudRows[8][3] = 0x00FFFFCC;
              }
              
              if (actor.sprite != null
                  && (actor.flags & 2) == 0){
                // Flag 4 gives direction 2 and otherwise 0; flag 8 then overrides with 3, so
                // sizeFlag 3 (both bits) ends at direction 3.
                if((actor.flags & 4) != 0) 
                  actor.sprite.setDirection(2);
                else
                	actor.sprite.setDirection(0);
                if((actor.flags & 8) != 0) 
                  actor.sprite.setDirection(3);
                actor.sprite.posX = actor.screenX;
                actor.sprite.posY = actor.screenY;
                actor.sprite.refresh();
              } 
         		  if (actor.param[4] == 1){
         			  BinaryReader.hideHudRow(8, false);
         		  }
            }
            break;
          case 2:
            if (actor.param[12] == BinaryReader.currentPhase) {
            	// A type-2 sprite is drawn only when param[17] does not resolve to an actor in
            	// list 1. It is offset by half of param[0]/param[1]: 40<<8 gives 20 pixels when
            	// viewOffset is 0.
            	Actor follower = findIfValid(actor.param[17]);
            	if (actor.sprite != null
                && actor.sprite.state != -1
                && follower == null)
            	{
                actor.sprite.posX = actor.screenX 
                    + (((actor.param[0] >> 1) + (BinaryReader.viewOffset >> 1)) >> 8);
                actor.sprite.posY = actor.screenY
                    + (((actor.param[1] >> 1) + (BinaryReader.viewOffset >> 1)) >> 8);
                actor.sprite.refresh();
            	}
            	if (actor == BinaryReader.focusActor){
            	}
            }
            break;
          case 6:
          	// Type 6 is drawn through BinaryReader.stepActor, and only when the game is not paused
          	// and flag 1 is clear.
          	if (!BinaryReader.isPaused 
          	 && (actor.flags & 1) == 0){
              BinaryReader.stepActor(actor);
            }
            break;
          }
          // The bits 0x1de0 of activatedKeys are cleared after every processed actor.
          BinaryReader.activatedKeys &= ~0x1de0;
        }
      }
    } 
  } 

  /**
   * unlink moves each list head to its successor, so the loop ends once the list is empty.
   */
  static void removeAll()
  {
    for (int queue = 0; queue < buckets.length; queue++)
    {
      while (buckets[queue] != null) 
        buckets[queue].unlink();
    }
  } 
  
  /* rendezési kulcs szerint fűzi be a megadott listába */
  private static void insert(Actor a, int queue)
  {
    Actor actor = buckets[queue];
    Actor prev = null;
    // Recorded so that unlink can update the right head when this actor is first in the list.
    a.bucket = queue;
    a.order = a.sortKey(); 
    // Existing actors are compared by a fresh sortKey, not their stored order. The new actor goes
    // before the first one with an equal or larger key, so it precedes equal-key actors.
    while (actor != null
        && a.order > actor.sortKey()){
      prev = actor; 
      actor =  actor.next;
    }
    a.prev = prev; a.next = actor;
    if (prev == null) buckets[queue] = a; 
    else prev.next = a;
    if (actor != null) actor.prev = a;
  }; 
  
  /* az 1-es lista elemeit, amelyeknek megváltozott a kulcsa, újra befűzi */
  static void resort(int queue)
  {
    Actor actor, next;
    Actor head = null;
    // Walks list 1 and moves out each actor whose key has changed since it was inserted.
    for (actor = buckets[1]; actor != null; actor = next){
      next = actor.next; 
      final int order = actor.sortKey();
      if (order != actor.order) 
      {
        actor.order = order;
        actor.unlink();
        // Unlinked actors are pushed onto a temporary chain through next and then reinserted one
        // by one, each placed by its new key.
        actor.next = head;
        head = actor; 
      }
    }
    for (; head != null; head = next) 
    {
      next = head.next; 
      Actor.insert(head, 1);
    }
  }
  
  /**
   * Precondition: the actor must be linked. With no prev, the list head is found through bucket.
   */
  private void unlink()
  {
    if (prev != null) prev.next = next; else buckets[bucket] = next;
    if (next != null) next.prev = prev;
    bucket = -1; next = null;	prev = null;
  }
  
  /**
   * Searches list 1 only and returns the first match, so a duplicate id hides later actors.
   */
  static Actor findById(int id)
  {
    for (Actor actor = buckets[1]; actor != null; actor = actor.next){
      if ( actor.id == id)  return actor;
    }
    return null;
  }
  
  /**
   * Returns the first type-1 actor in list 1 whose phase, param[3], matches.
   */
  static Actor findByPhase(int phase){
    for (Actor actor = buckets[1]; actor != null; actor = actor.next)
      if ( actor.type == 1
        && actor.param[3] == phase )
        return actor;
    return null;   
  } 
  
  /**
   * Matches param[0] whatever the actor's type, searching list 1 only.
   */
  static Actor findByTag(int tag)
  { 
    for (Actor actor = buckets[1]; actor != null; actor = actor.next)
      if (actor.param[0] == tag) 
        return actor;
    return null; 
  };
  
  /**
   * Used by tick and render to let only types 1, 2, 8, 10 and 11 through while the phase is above
   * zero.
   */
  private boolean isActive()
  {
    switch (type) {
      case  1:
      case  2:
      case  8: case  10: case  11: 
      return true;
    }
    return false;
  } 
  
  final void  updateScreenPos()
  {
    // Adds half of viewOffset before dropping the 8 fraction bits. Example: x 100<<8 with camera,
    // offset and viewOffset all 0 gives screenX 100.
    screenX = (toScreenX(x, layer) + (BinaryReader.viewOffset >> 1)) >> 8;
    screenY = (toScreenY(y) + (BinaryReader.viewOffset >> 1)) >> 8;
  }
  
  static int toScreenX( int x, int layer)
  {
    // Actors with layer -1 skip wrapping; the others have their x wrapped by wrapCoord against the
    // camera and map width before the camera and offset are applied.
    if (layer == -1) return x - BinaryReader.cameraX + BinaryReader.offsetX;
    return BinaryReader.wrapCoord(x, BinaryReader.cameraX, BinaryReader.mapWidth,
        BinaryReader.focusIndex(), layer) - BinaryReader.cameraX + BinaryReader.offsetX;
  } ;
  
  final int computeScreenX()
  {
    // Same fixed-point value that updateScreenPos shifts, but left unconverted to pixels.
    return toScreenX(x, layer);
  }
  
  static int toScreenY(int y)
  {
    // Vertical positions are never wrapped.
    return y - BinaryReader.cameraY + BinaryReader.offsetY;
  }
  
  final int computeScreenY()
  {
    return toScreenY(y);
  }
  
  /* csoport, majd y, majd x szerinti rendezési kulcs */
  private int sortKey()
  {
    // Group sits above bit 20, pixel y above bit 10 and pixel x in the low bits. Example with
    // viewOffset 0: group 2, y 10, x 5 gives 2097152 + 10240 + 5 = 2107397.
    return (group << 20) + 
    (((y + (BinaryReader.viewOffset >> 1)) >> 8 << 10)
     + ((x+ (BinaryReader.viewOffset >> 1)) >> 8)); 
  }
  
  final void setTarget(int x, int y)
  {
    // Flag 32 makes tick move toward the target; the velocity has to be set separately with
    // setVelocity.
    targX = x; targY = y; flags |= 32;
  };
  
  final void clearTarget()
  {
    flags &=  ~32;
  };
  
  final void setVelocity(int velocityX, int velocityY)
  {
    this.vx = velocityX;
    this.vy = velocityY;
  };
  
  static boolean  setParam(Actor actor, int index, int value)
  {
    // Only type-2 actors accept parameters. They return true even when the index is outside 0..19
    // and nothing is written.
    if (actor == null) return false;
    switch (actor.type)
    {
    case 2:
      if (actor.param != null)
        if (index >= 0 
         && index < 20) actor.param[index] = value;
      return true;
      
    default:
    return false;
    }
  }

  private static Actor  findIfValid(int id)
  {
    // Negative ids mean no link and return null without searching.
    if (id < 0) return null;
    return findById(id);
  }
  
  final void  setSpriteAt(int anim, int loops, int nextAnim)
  {
    // Requires a sprite. The animation queued in param[2] starts in tick once this one finishes.
    sprite.setAnim(anim, loops);
    param[2] = nextAnim;
  };
  
  private static int sizeFlag(int size)
  {
    // Size 1 gives bit 4, size 2 bit 8, size 3 both; render turns these bits into the sprite
    // direction.
    int flags = 0;
    switch (size)
    {
    case 1 : flags = 4;  break; 
    case 2 : flags = 8;  break;
    case 3 : flags = 12; break;
    default:             break;
    }; return flags;
  }; 
  
  private void setActivated(boolean activated)
  {
    // param[4] is the switch that type-1 tick and render read to start the sweep and HUD row 8.
    param[4] = (activated) ? 1 : 0;
  };
  
  final void advanceCounter()
  {
    // Only the first call, while param[18] is still 0, starts timer 0; later calls only count.
    if (param[18] == 0)  
      BinaryReader.startTimer(0, 50);
    param[18]++;
  }
  
  /**
   * data[0] is the id and data[1]/data[2] the pixel position; the rest of the record is laid out
   * per type as read below.
   */
  public static Actor create(int type, int[] data)
  {
    Actor actor;
     
    actor = new Actor();
    actor.type = type;
    actor.id = data[0];
    // Shifted into fixed point with 8 fraction bits.
    actor.x = data[1] << 8;
    actor.y = data[2] << 8;
    actor.layer = -1;
    
    // Each presets row is {map, dx, dy, ids...}. Every matching row and every repeat of the id on
    // the current map adds its offset again.
    for (int m = 0; m < presets.length; m++)
    {
      if (presets[m][0] == BinaryReader.currentMap)
        for ( int v = 3; v < presets[m].length; v++)
        {
          if (presets[m][v] == actor.id)
          {
            actor.x += presets[m][1] << 8;
            actor.y += presets[m][2] << 8;
          }
        }
    }
    switch (actor.type)
    {
      case 0:
        actor.param = new int[3];
        actor.param[0] = data[3] << 8;
        actor.param[1] = data[4] << 8;
        actor.param[2] = data[5];
        break;
        
      case 1:
                actor.layer = data[3];
                actor.group = data[4];
                // A zero data[8] sets flag 2, so the sprite is neither advanced nor drawn.
                actor.flags |= (data[8] == 0) ? 2 : 0;
                actor.flags |= Actor.sizeFlag(data[9]);
                actor.param = new int[7];
                actor.param[0] = data[5];
                actor.param[1] = data[6];
                actor.param[2] = -1;
                actor.param[3] = data[7];
                actor.param[4] = 0;
                actor.param[5] = 0;
                actor.param[6] = data[10];
        break;
        
      case 2:
        actor.layer = data[3];
        // The group comes from the layer rather than from the record.
        actor.group = BinaryReader.lookupGroup(actor.layer, false);
        actor.param = new int[20];
        actor.param[0] = data[4] << 8;
        actor.param[1] = data[5] << 8;
        actor.param[2] = data[6];
        actor.param[3] = data[7];
        
        // adjustments rows share the presets layout but subtract from param[0]/param[1] instead of
        // moving x/y.
        for (int m = 0; m < adjustments.length; m++)
        {
          if (adjustments[m][0] == BinaryReader.currentMap)
            for (int v = 3; v < adjustments[m].length; v++)
            {
              if (adjustments[m][v] == actor.id)
              {
                actor.param[0] -= adjustments[m][1] << 8;
                actor.param[1] -= adjustments[m][2] << 8;
              }
            }
        }
        actor.param[4] = data[8];
        // param[5] starts at 1 only for activated records; type-2 tick requires it to be 1 before
        // starting the animation.
        if (actor.param[4] == 1) actor.param[5] = 1;
        actor.param[6] = data[9];
        actor.param[7] = data[10];
        actor.param[8] = data[11];
        actor.param[9] = data[12];
        actor.param[10] = data[13];
        actor.param[11] = data[14];
        actor.param[12] = data[15];
        actor.param[13] = data[16];
        actor.param[14] = data[17];

        actor.param[17] = data[18];
        actor.param[19] = data[19];
        actor.param[15] = 0;
        
        actor.param[18] = 0;
        actor.param[16] = 1;
        
        break;
        
      case 3 :
        actor.param = new int[2];
        actor.param[0] = data[3] << 8;
        actor.param[1] = data[4] << 8;
        break;
        
      case 4 :
        actor.param = new int[2];
        actor.param[0] = data[3] << 8;
        actor.param[1] = data[4] << 8;
        break;
        
      case 5:
        actor.param = new int[2];
        // a legkisebb méret 176x220; a hiányt középre igazítva pótolja
        if (data[3] < 176)
        {
          // Example: width 150 gives r 26, so x moves left by (26<<8)/2 = 3328 (13 pixels). The
          // enlarged size is written back into the caller's data array.
          final int r = 176 - data[3];
          actor.x = actor.x - ((r << 8) / 2);
          data[3] = 176;
        }
        if (data[4] < 220)
        {
          final int r = 220 - data[4];
          actor.y = actor.y - ((r << 8) / 2);
          data[4] = 220;
        }
        actor.param[0] = data[3] << 8;
        actor.param[1] = data[4] << 8;
        break;
        
      case 6:
        actor.group = data[5];
        actor.param = new int[23];
        actor.param[0] = data[3] << 8;
        actor.param[1] = data[4] << 8;
        // The moving position in param[2] and param[3] starts at the starting position.
        actor.param[4] = actor.x;
        actor.param[5] = actor.y;
        actor.param[2] = actor.param[4];
        actor.param[3] = actor.param[5];
        actor.param[6] = actor.param[0];
        actor.param[7] = actor.param[1];
        actor.param[20] = -1;
        actor.param[21] = 0;
        actor.param[22] = 0;
        actor.layer = 2;
        // Flag 1 makes both tick and render skip the actor until the bit is cleared.
        actor.flags |= 0x0001;
        break;
        
      case 7:
        actor.param = new int[6];
        actor.param[0] = data[3] << 8;
        actor.param[1] = data[4] << 8;
        actor.param[2] = data[5] << 8;
        actor.param[3] = data[6] << 8;
        actor.param[4] = data[7] << 8;
        actor.param[5] = data[8] << 8;
        break;
        
      case 8:
        
        actor.layer = data[3];
        actor.group = data[4];
        actor.param = new int[6];
        actor.param[0] = data[5] << 8;
        actor.param[1] = data[6] << 8;
        actor.param[2] = data[7];
        actor.param[3] = data[8];
        actor.param[4] = data[9];
        actor.param[5] = data[10];
        break;
        
      case 9:
        
        actor.layer = data[3];
        actor.group = data[4];
        actor.param = new int[9];
        actor.param[0] = data[5] << 8;
        actor.param[1] = data[6] << 8;
        actor.param[2] = 0;
        actor.param[3] = 0;
        actor.param[4] = data[7];
        actor.param[5] = data[8];
        actor.param[6] = data[9];
        actor.param[7] = data[10];
        actor.param[8] = data[11];
        break;
        
      case 10:
        actor.layer = data[3];
        actor.group = data[4];
        actor.flags |= (data[8] == 0) ? 2 : 0;
        actor.flags |= Actor.sizeFlag(data[9]);
        actor.param = new int[3];
        actor.param[0] = data[5];
        actor.param[1] = data[6];
        actor.param[2] = data[7];
         
        break;
        
      case 11:
        actor.layer = data[3];
        actor.group = data[4];
        actor.param = new int[5];
        actor.param[0] = data[5] << 8;
        actor.param[1] = data[6] << 8;
        actor.param[2] = data[7];
        actor.param[3] = data[8];
        actor.param[4] = -1;
        break;
        
      case 12:
        
        actor.layer = data[3];
        actor.group = data[4];
        actor.param = new int[7];
        actor.param[0] = data[5] << 8;
        actor.param[1] = data[6] << 8;
        actor.param[2] = 1;
        actor.param[3] = 0;
        actor.param[4] = data[7];
        actor.param[5] = data[8] * 1000;
        actor.param[6]= data[9];
        break;
        
      case 13:
        actor.layer = data[3];
        actor.group = data[4];
        actor.flags |= (data[8] == 0) ? 2 : 0;
        actor.flags |= Actor.sizeFlag(data[9]);
        actor.param = new int[3];
        actor.param[0] = data[5];
        actor.param[1] = data[6];
        actor.param[2] = data[7];
        break;
        
      default:
        // An unknown type keeps a null param and is still inserted. tick unlinks it only on a pass
        // with the phase not above zero, because isActive rejects type -1.
        actor.type = -1;
    };
    
    // Every created actor goes into list 1, ordered by sortKey.
    Actor.insert(actor, 1);
    return actor;
  };
}
