/*
 * Sets up the scripted content of a map as it is entered. The code switches on MapView.mapId,
 * reads story-progress values from the shared NpcSprite.states array, and from them adds NpcSprite
 * or Monster objects to the shared GameCanvas.sprites vector and assigns a script to dialogLines2.
 * The scripts mix spoken lines with command tokens such as "HED", "TSA32" or "HST37", which other
 * code reads. Some branches also update story state or set flags on this screen (active,
 * blsActive, dead, activeActor) for use elsewhere. Because the switch is the last statement in
 * initLevel, each early return ends the method just as break does.
 */
import javax.microedition.lcdui.Image;

public final class CookScreen extends GameCanvas implements Runnable {

	/**
	 * Static, so every CookScreen reads the same hero; initLevel uses its spawn position and
	 * visitedFlags.
	 */
	public static Hero gameData;

	/**
	 * Loaded only on map 33 when states[1] is 0, at the same time dead is set.
	 */
	private Image deadImage;
	public int animStep;
	private boolean initialized = true;
	/**
	 * Always replaced with a whole new array, never edited in place. A map and state with no
	 * script leaves the previous array in place, because initLevel never clears it.
	 */
	public String[] dialogLines2;

	public boolean blsActive = false;
	/**
	 * Set only on map 1 at state 14, keeping a reference to the NPC of type 5 that is also added
	 * to sprites.
	 */
	public NpcSprite activeActor;

	public boolean dead;
	/**
	 * Set only on map 0 at state 46, from GameCanvas.randomInt(5, 10).
	 */
	public int accumulator;
	public boolean active = true;

	/**
	 * Adds sprites and sets scripts for the current map; it must run after MapView.mapId and
	 * NpcSprite.states hold the values for the map being entered. It does not remove sprites added
	 * earlier.
	 */
	private void initLevel() {
		switch (MapView.mapId) {
			case 0:
				// Below state 3 the same five NPCs appear, and state 1 also gets an opening
				// script. This check is separate from the chain below, so both may apply.
				if (NpcSprite.states[0] < 3){
					if(NpcSprite.states[0]==1)
						this.dialogLines2=new String[]{"IR1","奥卡：哎，好偏僻的地方，这么晚才到。先找找有什么线索吧，那边好像有人","HED"};
					GameCanvas.sprites.addElement(new NpcSprite(2, 23, 8, 0));
					GameCanvas.sprites.addElement(new NpcSprite(3, 25, 8, 0));
					GameCanvas.sprites.addElement(new NpcSprite(4, 24, 8, 0));
					GameCanvas.sprites.addElement(new NpcSprite(5, 15, 22, 0));
					GameCanvas.sprites.addElement(new NpcSprite(7, 1, 16, 0));
				}else if(NpcSprite.states[0]==3){
					this.dialogLines2=new String[]{
						"奥卡：好累啊，前面就有个小旅馆，到那去凑合一夜吧……",
						"HED",
						"BLS第二幕禁忌的森林01121316233"};
				}else if(NpcSprite.states[0]==32){
					this.dialogLines2=new String[]{"奥卡：果然可以来到小镇！","HED"};
				}
				if (NpcSprite.states[0] == 46){
					// Tops the monster count up to three, minus the count already in
					// visitedFlags[59]. For example, a flag of 1 gives num = 2 and two monsters; a
					// flag of 3 or more makes num zero or less, so none spawn.
					int num = 3 - gameData.visitedFlags[59];
					for (int i = 0; i < num; i++) {
						GameCanvas.sprites.addElement(new Monster(59, 4, 15));
					}
					this.accumulator=GameCanvas.randomInt(5, 10);
					active = true;
				}else if (NpcSprite.states[0] < 45) {
					GameCanvas.sprites.addElement(new NpcSprite(8, 25, 22, 0));
				}
				if(NpcSprite.states[0]==36){
					// Places NPC 9 one tile to the left of the hero spawn X, on row 2. Its script
					// replaces any script set earlier in this case.
					GameCanvas.sprites.addElement(new NpcSprite(9, gameData.getSpawnX()-1, 2, 0));
					this.dialogLines2=new String[]{"奥卡：你怎么又出来乱跑","土著女孩：不是了，是我父亲让我来找你的","奥卡：什么事？","土著女孩：村子出事了，请你帮帮我们吧","奥卡：好，我们快去找你父亲","TSA32","HST37"};
					return;
					
				}
				
				break;
			case 1:
				// Map 1 picks at most one branch in this chain. States 25 to 29 and 38 to 44 match
				// no branch, so they spawn nothing and leave the script as it was.
				if(NpcSprite.states[0]==4)
					this.dialogLines2=new String[]{"奥卡：终于找到入口了！奇怪，这里有个牌子，上面是什么字啊，好像很重要的提示，不行，我得问问巫师","HED","LD33000005090"};
				else if (NpcSprite.states[0] >= 5 && NpcSprite.states[0] < 16) {
					if (NpcSprite.states[0] == 5){
						this.dialogLines2=new String[]{"奥卡：哈，真能看懂牌子了，这学习方法真不错，上学时能用上就好了！我看看啊...“来到莫测森林的人们，你们必须留下一个伙伴的尸体祭奠玛雅之神，你们才能从这出去，独行的人将永远无法回去...”天哪，没那么夸张吧！是不是再去问问巫师呢，哦，不对，刚才巫师说他也不了解这个牌子。算了，为了救我父母，一块牌子算什么！没准是谁搞的恶作剧，不管了，出发！","HED"};
						GameCanvas.sprites.addElement(new NpcSprite(2, 24, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(4, 25, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(3, 26, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(5, 27, 5, 0));
					}else if (NpcSprite.states[0] == 7) {
						GameCanvas.sprites.addElement(new NpcSprite(6, 19, 8, 0));
						GameCanvas.sprites.addElement(new NpcSprite(7, 20, 8, 0));
						GameCanvas.sprites.addElement(new NpcSprite(2, 24, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(4, 25, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(3, 26, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(5, 27, 5, 0));
					} else if (NpcSprite.states[0] == 11 || NpcSprite.states[0] == 12){
						GameCanvas.sprites.addElement(new NpcSprite(3, 26, 5, 0));
					} else if (13 == NpcSprite.states[0] ){
						// nothing is spawned in this state
					}else if (NpcSprite.states[0] == 14){
						// Kept in activeActor and also added to sprites, so both refer to the same
						// object.
						activeActor=new NpcSprite(5, 16, 22, 0);
						GameCanvas.sprites.addElement(activeActor);
						GameCanvas.sprites.addElement(new NpcSprite(4, 26, 13, 0));
						GameCanvas.sprites.addElement(new NpcSprite(7, 27, 13, 0));
						// The script plays only when states[5] is 3, which the state 17 branch
						// below sets.
						if(NpcSprite.states[5]==3)
							this.dialogLines2=new String[]{
							"向导：小子，跑那么快干什么？",
							"奥卡：哎，对不起了，没时间和你解释了",
							"向导：你刚才去小镇了吗？",
							"奥卡：是啊",
							"向导：你忘记那牌子上的字了吗，嘿嘿，不怕死的小子",
							"奥卡：我没忘，不过有人受伤了，我不去买药她会死的",
							"向导：倒是个热心的孩子，佩服你的勇气了，嘿嘿",
							"奥卡：好了，我得赶紧去救人了，回来再和您聊天","ADD"};
								
					} else{
						// Covers states 6, 8, 9, 10 and 15 within the range 5 to 15.
						GameCanvas.sprites.addElement(new NpcSprite(2, 24, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(4, 25, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(3, 26, 5, 0));
						GameCanvas.sprites.addElement(new NpcSprite(5, 27, 5, 0));
					}

				} else if (NpcSprite.states[0] == 17 && NpcSprite.states[6]==5){
					this.dialogLines2=new String[]{"TSC45","奥卡：今天发生的事情可真多。这里实在太神秘了，不过向导说得也对，这里好像蕴藏着什么秘密。头骨巫师究竟让我来做什么呢？唉，不想了，好累，先睡觉吧，希望明天我能清楚一些","HED","BLS第四幕食人的恶魔01220028041"};
					// Changes states[5] after the script is chosen, so the state 14 check of
					// states[5] == 3 is met on a later entry.
					NpcSprite.states[5]=3;
				} else if (NpcSprite.states[0] == 18) {
					GameCanvas.sprites.addElement(new NpcSprite(5, 29, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(6, 30, 9, 0));
					// Raised together with the night-time script; this method never lowers it.
					blsActive = true;
					this.dialogLines2 = new String[]{
						"奥卡：（今天发生的事情好多，实在睡不着，去透透气吧）",
						"HED",
						"CLBS",
						"奥卡：（咦，是古董商和旅行家，好像在商量什么。哎，算了，管他呢，就算他们有什么阴谋我也顾不上了，总之小心就好了。还是去睡觉吧）",
						"BLS第二天     01220028041"
					};
				} else if (NpcSprite.states[0] == 19) {
					GameCanvas.sprites.addElement(new NpcSprite(2, 24, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(3, 25, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(6, 20, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(7, 19, 9, 0));
					// NPC 5 appears only while states[5] is below 5; the same rule holds for state
					// 20.
					if (NpcSprite.states[5] < 5) {
						GameCanvas.sprites.addElement(new NpcSprite(5, 27, 12, 0));
					}
				} else if (NpcSprite.states[0] == 20) {
					GameCanvas.sprites.addElement(new NpcSprite(6, 21, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(7, 19, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(4, 20, 9, 0));
					if (NpcSprite.states[5] < 5) {
						GameCanvas.sprites.addElement(new NpcSprite(5, 22, 9, 0));
					}
				} else if (NpcSprite.states[0] == 21) {
					GameCanvas.sprites.addElement(new NpcSprite(6, 31, 18, 0));
					GameCanvas.sprites.addElement(new NpcSprite(7, 19, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(4, 20, 9, 0));
				} else if (NpcSprite.states[0] == 22) {
					GameCanvas.sprites.addElement(new NpcSprite(6, 31, 18, 0));
					GameCanvas.sprites.addElement(new NpcSprite(7, 19, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(4, 20, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(3, 21, 9, 0));
				} else if (NpcSprite.states[0] == 23 || NpcSprite.states[0] == 24) {
					GameCanvas.sprites.addElement(new NpcSprite(2, 24, 5, 0));
				} else if (NpcSprite.states[0] == 30) {
					GameCanvas.sprites.addElement(new NpcSprite(6, 24, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(7, 25, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(2, 26, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(4, 27, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(3, 28, 5, 0));
					// each two-digit pair of the string becomes one state value
					String data = "31090809030506090401050201";
					// Rewrites every entry of NpcSprite.states from pairs of ASCII digits, so data
					// must hold at least 2 * states.length digits. For example, the first pair
					// '3','1' gives (51-48)*10 + (49-48) = 31, so states[0] becomes 31. Each value
					// is stored as a byte.
					for(int i=0;i<NpcSprite.states.length;i++){
						int st=(data.charAt(i*2)-48)*10+(data.charAt(i*2+1)-48);
						NpcSprite.states[i]=(byte)st;
					}
					this.dialogLines2 = new String[] {
									"奥卡：大家不用再互相猜疑了，我来给大家说说事情的真相（奥卡把向导的事情告诉了大家）",
									"奥卡：旅行家夫妇，还有古董商先生，你们为了自己和自己的亲人不受到伤害，却用一个孩子做替罪羊，难道不感到羞耻吗",
									"旅行家：哎，对不起，奥卡，我们知道错了。其实我也是万不得以才用这个方法",
									"旅行家夫人：作为治病救人的医生，做出这样的事情，确实也无地自容了",
									"古董商：嗯，对不起，对不起，我也是为了保护自己的女儿",
									"奥卡：好了，事情过去了，大家就都别自责了",
									"BLS第五幕生存的危机01220028041" };
				}else if (NpcSprite.states[0] > 30 && NpcSprite.states[0] < 38) {
					GameCanvas.sprites.addElement(new NpcSprite(6, 20, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(7, 21, 9, 0));
					GameCanvas.sprites.addElement(new NpcSprite(2, 24, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(4, 25, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(3, 26, 5, 0));
					if (NpcSprite.states[0] == 35) {
						this.dialogLines2= new String[] {"TSC31",
								"奥卡：大家都在啊，真是太好了！",
								"古董商：是啊，洪水真是够猛的，不过好像渐渐弱了",
								"旅行家：我们刚刚疏通道路，这下应该可以去小镇买给养了",
								"旅行家夫人：都好几天没用上清澈的水了，真麻烦，不过现在好了",
								"艾米莉：看到你真高兴……",
								"小孩：哥哥，有时间再陪我玩，好吗",
								"奥卡：看到大家都没事，我也就放心了。我得再去小村庄那边，看看酋长他们怎么样了，回头我再回来找大家",
								"HST36"
								};
					}
				} else if (NpcSprite.states[0] >= 45) {
					// NPC 7 is left out from state 48 on; the other four NPCs appear for every
					// state of 45 or more.
					if (NpcSprite.states[0] < 48) {
						GameCanvas.sprites.addElement(new NpcSprite(7, 24, 5, 0));
					}
					GameCanvas.sprites.addElement(new NpcSprite(2, 25, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(4, 26, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(3, 27, 5, 0));
					GameCanvas.sprites.addElement(new NpcSprite(8, 29, 5, 0));
				}
				// Runs for every state on map 1, so entering this map always clears active. Only
				// map 0 at state 46 sets it back to true.
				this.active = false;
				break;
			case 2:
				// Map 2 uses states[1] rather than states[0]. Values other than 0 and 1 leave the
				// script unchanged.
				if(NpcSprite.states[1]==1)
					this.dialogLines2=new String[]{"奥卡：哎，第一次做坏事，打碎了玻璃，还要偷东西！不过我找到父母后会将它送回来的。搞定！先去找个地方把金币换成路费吧","HST1","LD34000501103"};
				else if(NpcSprite.states[1]==0)
					this.dialogLines2=new String[]{"奥卡:刚才发生了什么？ 哦，原来又是那个梦。我怎么老做同一个梦，好奇怪啊","奥卡：好了，该开始干活了，要不馆长又来拧我耳朵了","IR0"};
				break;
			case 3:
				if(NpcSprite.states[0]==36){
					// Same script as the state 36 case on maps 0 and 9, but here NPC 9 stands at
					// the fixed tile (9, 23).
					GameCanvas.sprites.addElement(new NpcSprite(9, 9, 23, 0));
					this.dialogLines2=new String[]{"奥卡：你怎么又出来乱跑","土著女孩：不是了，是我父亲让我来找你的","奥卡：什么事？","土著女孩：村子出事了，请你帮帮我们吧","奥卡：好，我们快去找你父亲","TSA32","HST37"};
					return;
				}else if(NpcSprite.states[0]==39)
					GameCanvas.sprites.addElement(new NpcSprite(7, 8, 4, 0));
				break;
			case 9:
				if(NpcSprite.states[0]==36){
					// Places NPC 9 one tile left of the hero spawn, on the same row.
					GameCanvas.sprites.addElement(new NpcSprite(9, gameData.getSpawnX()-1, gameData.getSpawnY(), 0));
					this.dialogLines2=new String[]{"奥卡：你怎么又出来乱跑","土著女孩：不是了，是我父亲让我来找你的","奥卡：什么事？","土著女孩：村子出事了，请你帮帮我们吧","奥卡：好，我们快去找你父亲","TSA32","HST37"};
					return;
				}
				
				break;
			case 13:
				// Below state 9 nothing is added on this map. The two NPCs of types 11 and 12
				// appear for every later state.
				if (NpcSprite.states[0] >= 9) {
					if (NpcSprite.states[0] < 15) {
						// Its last constructor argument is 2, unlike most spawns here, and it is
						// added only for states 9 to 14.
						GameCanvas.sprites.addElement(new NpcSprite(9, 24, 18, 2));
					}
					GameCanvas.sprites.addElement(new NpcSprite(11, 3, 4, 0));
					GameCanvas.sprites.addElement(new NpcSprite(12, 3, 9, 0));
					if (NpcSprite.states[0] == 9) {
						this.dialogLines2=new String[]{"TSC12","奥卡：奇怪，那边好像有个人倒下了","HED"};
						GameCanvas.sprites.addElement(new NpcSprite(10, 9, 5, 0));
					} else if (NpcSprite.states[0] == 11) {
						GameCanvas.sprites.addElement(new NpcSprite(10, 25, 17, 0));
					} else if (NpcSprite.states[0] == 12) {
						GameCanvas.sprites.addElement(new NpcSprite(3, 25, 17, 0));
						GameCanvas.sprites.addElement(new NpcSprite(10, 26, 17, 0));
						this.dialogLines2= new String[]{
					"奥卡：先生，我把医生找来了，您别着急了",
				"酋长：太谢谢了，请赶紧给我女儿看看吧",
				"旅行家夫人：好的，让我来看看……哦，她伤得很严重，这种毒素是需要专用蛇药才能处理的。我先给她注射些抗生素，维持一下",
				"酋长：那怎么办，怎么才能治好？",
				"旅行家夫人：去小镇买专用蛇药，要快！",
				"奥卡：我去！马上就能回来！","旅行家夫人：血清可不便宜啊，尤其是小镇的黑市。这是100银币，你先拿去用吧",
				"酋长：谢谢你了，医生，我该如何感谢你",
				"奥卡：是啊，谢谢您了！",
				"旅行家夫人：没事，小伙子，你这么乐于助人，我也被感动了。而且你经常找来一些原料，让我能做好吃的，我也应该谢谢你啊",
				"奥卡：好，那我就先不客气了，马上出发！",
				"HED","TSA13"};
										
					} else if (NpcSprite.states[0] == 13) {
						GameCanvas.sprites.addElement(new NpcSprite(3, 25, 17, 0));
						GameCanvas.sprites.addElement(new NpcSprite(10, 26, 17, 0));
					} else if (NpcSprite.states[0] == 14) {
						GameCanvas.sprites.addElement(new NpcSprite(10, 24, 19, 0));
					} else {
						GameCanvas.sprites.addElement(new NpcSprite(10, 9, 5, 0));
					}
					// State 38 reaches this point after the else branch above has already added
					// NPC 10, so the sprites stay and the script is added.
					if (NpcSprite.states[0] == 38) {
						this.dialogLines2=new String[]{
							"奥卡：听说您找我？",
							"酋长：是啊，洪水退了，看来你还是有办法。",
							"奥卡：呵呵，能为大家免除灾祸,也是我的心愿，您找我有什么事情吗？",
							"酋长：洪水刚退，,那些可恶的怪兽就多起来了。很奇怪，以前他们很少走出那片烈焰森林，可是最近，唉……我真是没办法了",
							"酋长：听说那些犀角兽有个头，叫做犀牛角兽王，如果能杀死它，那些怪物可能会老实点吧",
							"奥卡：那我这就去烈焰森林找到它，给它个教训！",
							"酋长：你要小心些，打败它可是不容易的，我教你个隐身术，可以在几秒钟内隐身。可以，给你赢得逃跑时间",
							"奥卡：好的，谢谢您",
							"酋长：应该是我谢你才对", "TSA50",
							"HST39" };
						return;
					}
				}
				break;
			case 18:
				// Map 18 reads states[2] only in the state 17 branch.
				if (NpcSprite.states[0] == 16) {
					GameCanvas.sprites.addElement(new NpcSprite(3, 1, 32, 0));
					GameCanvas.sprites.addElement(new NpcSprite(2, 2, 32, 0));
					GameCanvas.sprites.addElement(new NpcSprite(6, 30, 3, 0));
					GameCanvas.sprites.addElement(new NpcSprite(5, 31, 3, 0));
					this.dialogLines2=new String[]{"奥卡:（奇怪啊，前面不是旅行家夫妇吗，好像在商量什么？）","旅行家：那个孩子怎么办？","旅行家夫人：你真的想把他……","旅行家：小点声，别让别人听见","旅行家夫人：哎，我是救人的，没想到居然会这样","旅行家：没事，再说那个牌子上面写的也不是真的，我们尽量保护他就是了。不过危机时刻，还是要……","HED"};
					return;
				} else if (NpcSprite.states[0] == 17) {
					GameCanvas.sprites.addElement(new NpcSprite(3, 1, 32, 0));
					GameCanvas.sprites.addElement(new NpcSprite(2, 2, 32, 0));
					// The pair of NPCs at (30, 3) and (31, 3) appears at state 17 only once
					// states[2] is 5 or more.
					if (NpcSprite.states[2] >= 5) {
						GameCanvas.sprites.addElement(new NpcSprite(6, 30, 3, 0));
						GameCanvas.sprites.addElement(new NpcSprite(5, 31, 3, 0));
					}
					// Leaves the switch directly, the same as the break at the end of this case.
					break;
				} else if (NpcSprite.states[0] == 40) {
					GameCanvas.sprites.addElement(new NpcSprite(2, 22, 13, 0));
				} else if(NpcSprite.states[0] == 44){
						this.dialogLines2=new String[]{
						"奥卡:奇怪，已经不在这了，可能是回营地了吧。也许是古董商自己跑出去了吧，先回营地看看吧",
						"TSC35","TSA36","HST45"};
								
				}
				break;
			case 19:
				if (NpcSprite.states[0] == 28 || NpcSprite.states[0] == 29) {
					GameCanvas.sprites.addElement(new NpcSprite(5, 6, 2, 2));
				}
				break;
			case 20:
				if(NpcSprite.states[0] == 28){
					this.dialogLines2=new String[]{"奥卡：好多飞船的残骸，看来玛雅皇帝是驾驶这个来到地球上的，不过好在没什么重要的东西啊。嗯，那就去看看向导怎样了","HED"};
				}
				break;
			case 21:
				if(NpcSprite.states[0] == 42){
					this.dialogLines2=new String[]{"奥卡：地上是什么东西？","奥卡：项链！是我母亲的项链！！难道他们来过? 简直不敢相信，原来我父母也到过这个神秘的地方，那么他们在哪里？！","奥卡：前面是什么地方，去看看吧","HST43"};
					return;
				}
				break;
			case 26:
				// NPC 6 appears only when both states[0] is 45 and states[7] is 12.
				if(NpcSprite.states[0] == 45 && NpcSprite.states[7] == 12){
					GameCanvas.sprites.addElement(new NpcSprite(6, 15, 13, 2));
				}
				break;
			case 31:
				// All three story values must match for NPC 4 to appear at (1, 1).
				if(NpcSprite.states[0] == 19 && NpcSprite.states[2] == 7 && NpcSprite.states[4] == 1){
					GameCanvas.sprites.addElement(new NpcSprite(4, 1, 1, 0));
				}
				break;
			case 33:
				// While states[1] is still 0, the hero is marked dead, animStep restarts from 0
				// and the dead image is loaded before the script is set.
				if(NpcSprite.states[1]==0){
					this.animStep = 0;
					this.dead = true;
					this.deadImage = GameCanvas.loadImage("/hero/dead.png");

					this.dialogLines2=new String[]{
					"奥卡：这是什么地方？我怎么进来的，好黑，只有前方一点亮光，过去看看吧!","CLP"
					};
				}
				// NPC 1 is added on every entry to map 33, whatever the state.
				GameCanvas.sprites.addElement(new NpcSprite(1, 5, 5, 0));
				break;
			case 34:
				// NPC 6 appears only in the first states, below 3.
				if (NpcSprite.states[0] < 3)
					GameCanvas.sprites.addElement(new NpcSprite(6, 4, 7, 0));
				break;
		}
	}

}
