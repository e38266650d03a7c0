import javax.microedition.lcdui.Image;

public final class CraftScreen extends BaseScreen implements Runnable {
    /**
     * Static, so one Hero is shared by every CraftScreen. setupStage reads its tile position and
     * visitFlags at some steps, so it has to be assigned before those stages are set up.
     */
    public static Hero gameState;
    private Image deadImage;
    public int counter2;
    private boolean active = true;
    public String[] dialogLines2;
    public boolean blsActive = false;
    public Actor focusTarget;
    public boolean dead;
    public int countValue;
    public boolean musicOn = true;

    /**
     * Appends actors and may assign dialogLines2 for the current Camera.stage, chosen by the story
     * counters in Actor.states. Neither is cleared here, so when no branch matches, the actor list
     * gains nothing and dialogLines2 keeps its previous value. Nothing runs after the switch, so
     * break and return in the cases have the same effect.
     */
    private void setupStage() {
        switch (Camera.stage) {
            case 0:
                // Steps 0 to 2 share one actor layout; only step 1 also gets a dialog.
                if (Actor.states[0] < 3) {
                    if (Actor.states[0] == 1) {
                        dialogLines2 = new String[]{"IR1", "奥卡：哎，好偏僻的地方，这么晚才到。先找找有什么线索吧，那边好像有人", "HED"};
                    }
                    actors.addElement(new Actor(2, 23, 8, 0));
                    actors.addElement(new Actor(3, 25, 8, 0));
                    actors.addElement(new Actor(4, 24, 8, 0));
                    actors.addElement(new Actor(5, 15, 22, 0));
                    actors.addElement(new Actor(7, 1, 16, 0));
                } else if (Actor.states[0] == 3) {
                    dialogLines2 = new String[]{"奥卡：好累啊，前面就有个小旅馆，到那去凑合一夜吧……", "HED", "BLS第二幕禁忌的森林01121816233"};
                } else if (Actor.states[0] == 32) {
                    dialogLines2 = new String[]{"奥卡：果然可以来到小镇！", "HED"};
                }
                // Separate from the chain above, so steps 3 and 32 still reach the actor-8 branch
                // below.
                if (Actor.states[0] == 46) {
                    // Spawns three enemies less the count already in visitFlags[59]. With
                    // visitFlags[59] at 1, two are added; at 3 or more the count is zero or
                    // negative and the loop adds none.
                    int count = 3 - gameState.visitFlags[59];
                    for (int i = 0; i < count; i++) {
                        actors.addElement(new Enemy(59, 4, 15));
                    }
                    countValue = randomInt(5, 10);
                    musicOn = true;
                } else if (Actor.states[0] < 45) {
                    actors.addElement(new Actor(8, 25, 22, 0));
                }
                if (Actor.states[0] == 36) {
                    // Placed one tile left of the hero's column at row 2; stage 9 places the same
                    // actor beside the hero on the hero's own row. Stages 0, 3 and 9 use the same
                    // dialog for this step.
                    actors.addElement(new Actor(9, gameState.getTileX() - 1, 2, 0));
                    dialogLines2 = new String[]{"奥卡：你怎么又出来乱跑", "土著女孩：不是了，是我父亲让我来找你的", "奥卡：什么事？", "土著女孩：村子出事了，请你帮帮我们吧", "奥卡：好，我们快去找你父亲", "TSA32", "HST37"};
                    return;
                }
                break;
            case 1:
                if (Actor.states[0] == 4) {
                    dialogLines2 = new String[]{"奥卡：终于找到入口了！奇怪，这里有个牌子，上面是什么字啊，好像很重要的提示，不行，我得问问巫师", "HED", "LD33010605090"};
                } else if (Actor.states[0] >= 5 && Actor.states[0] < 16) {
                    if (Actor.states[0] == 5) {
                        dialogLines2 = new String[]{"奥卡：哈，真能看懂牌子了，这学习方法真不错，上学时能用上就好了！我看看啊...“来到莫测森林的人们，你们必须留下一个伙伴的尸体祭奠玛雅之神，你们才能从这出去，独行的人将永远无法回去...”天哪，没那么夸张吧！是不是再去问问巫师呢，哦，不对，刚才巫师说他也不了解这个牌子。算了，为了救我父母，一块牌子算什么！没准是谁搞的恶作剧，不管了，出发！", "HED"};
                        actors.addElement(new Actor(2, 24, 5, 0));
                        actors.addElement(new Actor(4, 25, 5, 0));
                        actors.addElement(new Actor(3, 26, 5, 0));
                        actors.addElement(new Actor(5, 27, 5, 0));
                    } else if (Actor.states[0] == 7) {
                        actors.addElement(new Actor(6, 19, 8, 0));
                        actors.addElement(new Actor(7, 20, 8, 0));
                        actors.addElement(new Actor(2, 24, 5, 0));
                        actors.addElement(new Actor(4, 25, 5, 0));
                        actors.addElement(new Actor(3, 26, 5, 0));
                        actors.addElement(new Actor(5, 27, 5, 0));
                    } else if (Actor.states[0] == 11 || Actor.states[0] == 12) {
                        actors.addElement(new Actor(3, 26, 5, 0));
                    } else if (Actor.states[0] == 13) {
                        // no actors are placed at this step
                    } else if (Actor.states[0] == 14) {
                        // The field and the list entry are the same actor.
                        focusTarget = new Actor(5, 16, 22, 0);
                        actors.addElement(focusTarget);
                        actors.addElement(new Actor(4, 26, 13, 0));
                        actors.addElement(new Actor(7, 27, 13, 0));
                        // states[5] is set to 3 further down, at step 17 when states[6] is 5.
                        if (Actor.states[5] == 3) {
                            dialogLines2 = new String[]{"向导：小子，跑那么快干什么？", "奥卡：哎，对不起了，没时间和你解释了", "向导：你刚才去小镇了吗？", "奥卡：是啊", "向导：你忘记那牌子上的字了吗，嘿嘿，不怕死的小子", "奥卡：我没忘，不过有人受伤了，我不去买药她会死的", "向导：倒是个热心的孩子，佩服你的勇气了，嘿嘿", "奥卡：好了，我得赶紧去救人了，回来再和您聊天", "ADD"};
                        }
                    } else {
                        actors.addElement(new Actor(2, 24, 5, 0));
                        actors.addElement(new Actor(4, 25, 5, 0));
                        actors.addElement(new Actor(3, 26, 5, 0));
                        actors.addElement(new Actor(5, 27, 5, 0));
                    }
                } else if (Actor.states[0] == 17 && Actor.states[6] == 5) {
                    dialogLines2 = new String[]{"TSC45", "奥卡：今天发生的事情可真多。这里实在太神秘了，不过向导说得也对，这里好像蕴藏着什么秘密。头骨巫师究竟让我来做什么呢？唉，不想了，好累，先睡觉吧，希望明天我能清楚一些", "HED", "BLS第四幕食人的恶魔01220028041"};
                    Actor.states[5] = 3;
                } else if (Actor.states[0] == 18) {
                    actors.addElement(new Actor(5, 29, 9, 0));
                    actors.addElement(new Actor(6, 30, 9, 0));
                    // The only place this method sets blsActive.
                    blsActive = true;
                    dialogLines2 = new String[]{"奥卡：（今天发生的事情好多，实在睡不着，去透透气吧）", "HED", "CLBS", "奥卡：（咦，是古董商和旅行家，好像在商量什么。哎，算了，管他呢，就算他们有什么阴谋我也顾不上了，总之小心就好了。还是去睡觉吧）", "BLS第二天     01220028041"};
                } else if (Actor.states[0] == 19) {
                    actors.addElement(new Actor(2, 24, 5, 0));
                    actors.addElement(new Actor(3, 25, 5, 0));
                    actors.addElement(new Actor(6, 20, 9, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    // Actor 5 appears at steps 19 and 20 only while states[5] is below 5.
                    if (Actor.states[5] < 5) {
                        actors.addElement(new Actor(5, 27, 12, 0));
                    }
                } else if (Actor.states[0] == 20) {
                    actors.addElement(new Actor(6, 21, 9, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    actors.addElement(new Actor(4, 20, 9, 0));
                    if (Actor.states[5] < 5) {
                        actors.addElement(new Actor(5, 22, 9, 0));
                    }
                } else if (Actor.states[0] == 21) {
                    actors.addElement(new Actor(6, 31, 18, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    actors.addElement(new Actor(4, 20, 9, 0));
                } else if (Actor.states[0] == 22) {
                    actors.addElement(new Actor(6, 31, 18, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    actors.addElement(new Actor(4, 20, 9, 0));
                    actors.addElement(new Actor(3, 21, 9, 0));
                } else if (Actor.states[0] == 23 || Actor.states[0] == 24) {
                    actors.addElement(new Actor(2, 24, 5, 0));
                } else if (Actor.states[0] == 30) {
                    actors.addElement(new Actor(6, 24, 5, 0));
                    actors.addElement(new Actor(7, 25, 5, 0));
                    actors.addElement(new Actor(2, 26, 5, 0));
                    actors.addElement(new Actor(4, 27, 5, 0));
                    actors.addElement(new Actor(3, 28, 5, 0));
                    // Two decimal digits per entry: "31" gives 3*10+1 = 31 for states[0], "09"
                    // gives 9 for states[1], and so on. The string holds 13 pairs, so Actor.states
                    // must have at most 13 entries or charAt throws
                    // StringIndexOutOfBoundsException. Each value is 0 to 99 and fits in a byte.
                    // Every counter is overwritten, leaving states[0] at 31.
                    String s1 = "31090809030506090401050201";
                    for (int i = 0; i < Actor.states.length; i++) {
                        int code = (s1.charAt(i * 2) - '0') * 10 + (s1.charAt(i * 2 + 1) - '0');
                        Actor.states[i] = (byte) code;
                    }
                    dialogLines2 = new String[]{"奥卡：大家不用再互相猜疑了，我来给大家说说事情的真相（奥卡把向导的事情告诉了大家）", "奥卡：旅行家夫妇，还有古董商先生，你们为了自己和自己的亲人不受到伤害，却用一个孩子做替罪羊，难道不感到羞耻吗", "旅行家：哎，对不起，奥卡，我们知道错了。其实我也是万不得以才用这个方法", "旅行家夫人：作为治病救人的医生，做出这样的事情，确实也无地自容了", "古董商：嗯，对不起，对不起，我也是为了保护自己的女儿", "奥卡：好了，事情过去了，大家就都别自责了", "BLS第五幕生存的危机01220028041"};
                } else if (Actor.states[0] > 30 && Actor.states[0] < 38) {
                    actors.addElement(new Actor(6, 20, 9, 0));
                    actors.addElement(new Actor(7, 21, 9, 0));
                    actors.addElement(new Actor(2, 24, 5, 0));
                    actors.addElement(new Actor(4, 25, 5, 0));
                    actors.addElement(new Actor(3, 26, 5, 0));
                    if (Actor.states[0] == 35) {
                        dialogLines2 = new String[]{"TSC31", "奥卡：大家都在啊，真是太好了！", "古董商：是啊，洪水真是够猛的，不过好像渐渐弱了", "旅行家：我们刚刚疏通道路，这下应该可以去小镇买给养了", "旅行家夫人：都好几天没用上清澈的水了，真麻烦，不过现在好了", "艾米莉：看到你真高兴……", "小孩：哥哥，有时间再陪我玩，好吗", "奥卡：看到大家都没事，我也就放心了。我得再去小村庄那边，看看酋长他们怎么样了，回头我再回来找大家", "HST36"};
                    }
                } else if (Actor.states[0] >= 45) {
                    // Actor 7 only for steps 45 to 47; the other four are placed at every step
                    // from 45.
                    if (Actor.states[0] < 48) {
                        actors.addElement(new Actor(7, 24, 5, 0));
                    }
                    actors.addElement(new Actor(2, 25, 5, 0));
                    actors.addElement(new Actor(4, 26, 5, 0));
                    actors.addElement(new Actor(3, 27, 5, 0));
                    actors.addElement(new Actor(8, 29, 5, 0));
                }
                // Reached by every stage-1 path; in this method only stage 0 at step 46 sets
                // musicOn back to true.
                musicOn = false;
                return;
            case 2:
                // This stage keys on states[1], not states[0].
                if (Actor.states[1] == 1) {
                    dialogLines2 = new String[]{"奥卡：哎，第一次做坏事，打碎了玻璃，还要偷东西！不过我找到父母后会将它送回来的。搞定！先去找个地方把金币换成路费吧", "HST1", "LD34000501103"};
                } else if (Actor.states[1] == 0) {
                    dialogLines2 = new String[]{"奥卡:刚才发生了什么？ 哦，原来又是那个梦。我怎么老做同一个梦，好奇怪啊", "奥卡：好了，该开始干活了，要不馆长又来拧我耳朵了", "IR0"};
                }
                break;
            case 3:
                if (Actor.states[0] == 36) {
                    actors.addElement(new Actor(9, 9, 23, 0));
                    dialogLines2 = new String[]{"奥卡：你怎么又出来乱跑", "土著女孩：不是了，是我父亲让我来找你的", "奥卡：什么事？", "土著女孩：村子出事了，请你帮帮我们吧", "奥卡：好，我们快去找你父亲", "TSA32", "HST37"};
                    return;
                } else if (Actor.states[0] == 39) {
                    actors.addElement(new Actor(7, 8, 4, 0));
                }
                break;
            case 9:
                if (Actor.states[0] == 36) {
                    actors.addElement(new Actor(9, gameState.getTileX() - 1, gameState.getTileY(), 0));
                    dialogLines2 = new String[]{"奥卡：你怎么又出来乱跑", "土著女孩：不是了，是我父亲让我来找你的", "奥卡：什么事？", "土著女孩：村子出事了，请你帮帮我们吧", "奥卡：好，我们快去找你父亲", "TSA32", "HST37"};
                    return;
                }
                break;
            case 13:
                // Actor 9 only for steps 9 to 14; actors 11 and 12 at every step from 9.
                if (Actor.states[0] >= 9) {
                    if (Actor.states[0] < 15) {
                        actors.addElement(new Actor(9, 24, 18, 2));
                    }
                    actors.addElement(new Actor(11, 3, 4, 0));
                    actors.addElement(new Actor(12, 3, 9, 0));
                    if (Actor.states[0] == 9) {
                        dialogLines2 = new String[]{"TSC12", "奥卡：奇怪，那边好像有个人倒下了", "HED"};
                        actors.addElement(new Actor(10, 9, 5, 0));
                    } else if (Actor.states[0] == 11) {
                        actors.addElement(new Actor(10, 25, 17, 0));
                    } else if (Actor.states[0] == 12) {
                        actors.addElement(new Actor(3, 25, 17, 0));
                        actors.addElement(new Actor(10, 26, 17, 0));
                        dialogLines2 = new String[]{"奥卡：先生，我把医生找来了，您别着急了", "酋长：太谢谢了，请赶紧给我女儿看看吧", "旅行家夫人：好的，让我来看看……哦，她伤得很严重，这种毒素是需要专用蛇药才能处理的。我先给她注射些抗生素，维持一下", "酋长：那怎么办，怎么才能治好？", "旅行家夫人：去小镇买专用蛇药，要快！", "奥卡：我去！马上就能回来！", "旅行家夫人：血清可不便宜啊，尤其是小镇的黑市。这是100银币，你先拿去用吧", "酋长：谢谢你了，医生，我该如何感谢你", "奥卡：是啊，谢谢您了！", "旅行家夫人：没事，小伙子，你这么乐于助人，我也被感动了。而且你经常找来一些原料，让我能做好吃的，我也应该谢谢你啊", "奥卡：好，那我就先不客气了，马上出发！", "HED", "TSA13"};
                    } else if (Actor.states[0] == 13) {
                        actors.addElement(new Actor(3, 25, 17, 0));
                        actors.addElement(new Actor(10, 26, 17, 0));
                    } else if (Actor.states[0] == 14) {
                        actors.addElement(new Actor(10, 24, 19, 0));
                    } else {
                        // Steps 10 and 15 upward land here, including 38, so step 38 gets actor 10
                        // at (9, 5) besides its dialog below.
                        actors.addElement(new Actor(10, 9, 5, 0));
                    }
                    if (Actor.states[0] == 38) {
                        dialogLines2 = new String[]{"奥卡：听说您找我？", "酋长：是啊，洪水退了，看来你还是有办法。", "奥卡：呵呵，能为大家免除灾祸,也是我的心愿，您找我有什么事情吗？", "酋长：洪水刚退，,那些可恶的怪兽就多起来了。很奇怪，以前他们很少走出那片烈焰森林，可是最近，唉……我真是没办法了", "酋长：听说那些犀角兽有个头，叫做犀牛角兽王，如果能杀死它，那些怪物可能会老实点吧", "奥卡：那我这就去烈焰森林找到它，给它个教训！", "酋长：你要小心些，打败它可是不容易的，我教你个隐身术，可以在几秒钟内隐身。可以，给你赢得逃跑时间", "奥卡：好的，谢谢您", "酋长：应该是我谢你才对", "TSA50", "HST39"};
                        return;
                    }
                }
                break;
            case 18:
                if (Actor.states[0] == 16) {
                    actors.addElement(new Actor(3, 1, 32, 0));
                    actors.addElement(new Actor(2, 2, 32, 0));
                    actors.addElement(new Actor(6, 30, 3, 0));
                    actors.addElement(new Actor(5, 31, 3, 0));
                    dialogLines2 = new String[]{"奥卡:（奇怪啊，前面不是旅行家夫妇吗，好像在商量什么？）", "旅行家：那个孩子怎么办？", "旅行家夫人：你真的想把他……", "旅行家：小点声，别让别人听见", "旅行家夫人：哎，我是救人的，没想到居然会这样", "旅行家：没事，再说那个牌子上面写的也不是真的，我们尽量保护他就是了。不过危机时刻，还是要……", "HED"};
                    return;
                } else if (Actor.states[0] == 17) {
                    actors.addElement(new Actor(3, 1, 32, 0));
                    actors.addElement(new Actor(2, 2, 32, 0));
                    // The extra pair appears only once states[2] has reached 5.
                    if (Actor.states[2] >= 5) {
                        actors.addElement(new Actor(6, 30, 3, 0));
                        actors.addElement(new Actor(5, 31, 3, 0));
                        return;
                    } else {
                        break;
                    }
                } else if (Actor.states[0] == 40) {
                    actors.addElement(new Actor(2, 22, 13, 0));
                    return;
                } else if (Actor.states[0] == 44) {
                    dialogLines2 = new String[]{"奥卡:奇怪，已经不在这了，可能是回营地了吧。也许古董商也自己跑出去了，先回营地看看吧", "TSC35", "TSA36", "HST45"};
                    return;
                }
                break;
            case 19:
                if (Actor.states[0] == 28 || Actor.states[0] == 29) {
                    actors.addElement(new Actor(5, 6, 2, 2));
                    return;
                }
                break;
            case 20:
                if (Actor.states[0] == 28) {
                    dialogLines2 = new String[]{"奥卡：好多飞船的残骸，看来玛雅皇帝是驾驶这个来到地球上的，不过好在没什么重要的东西啊。嗯，那就去看看向导怎样了", "HED"};
                    return;
                }
                break;
            case 21:
                if (Actor.states[0] == 42) {
                    dialogLines2 = new String[]{"奥卡：地上是什么东西？", "奥卡：项链！是我母亲的项链！！难道他们来过? 简直不敢相信，原来我父母也到过这个神秘的地方，那么他们在哪里？！", "奥卡：前面是什么地方，去看看吧", "HST43"};
                    return;
                }
                break;
            case 26:
                if (Actor.states[0] == 45 && Actor.states[7] == 12) {
                    actors.addElement(new Actor(6, 15, 13, 2));
                    return;
                }
                break;
            case 31:
                if (Actor.states[0] == 19 && Actor.states[2] == 7 && Actor.states[4] == 1) {
                    actors.addElement(new Actor(4, 1, 1, 0));
                    return;
                }
                break;
            case 33:
                // Only while states[1] is 0 are counter2 reset, dead set and the image loaded;
                // actor 1 is placed either way.
                if (Actor.states[1] == 0) {
                    counter2 = 0;
                    dead = true;
                    deadImage = loadImage("/hero/dead.png");
                    dialogLines2 = new String[]{"奥卡：这是什么地方？我怎么进来的，好黑，只有前方一点亮光，过去看看吧!", "CLP"};
                }
                actors.addElement(new Actor(1, 5, 5, 0));
                return;
            case 34:
                // Actor 6 only for steps below 3; both paths break.
                if (Actor.states[0] < 3) {
                    actors.addElement(new Actor(6, 4, 7, 0));
                    break;
                }
                break;
            default:
                break;
        }

    }

}
