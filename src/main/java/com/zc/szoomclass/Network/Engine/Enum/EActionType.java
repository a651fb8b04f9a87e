package com.zc.szoomclass.Network.Engine.Enum;

import com.zc.szoomclass.Enum.IEnum;

/**
 * 顺课动作码枚举
 */
public enum EActionType implements IEnum{
     /*
      定义：被转发消息action code
      value：消息内容
      character 过程
     */
     /* 教学动作码 */
    NoAction(0),
    /*
      status 有效
      type 转发
      data 无
      explain 课总发起"黑窗"动作
      source 此动作对应客户端请求
      character 瞬时
     */
    BlackWindow(1),
    /**
     * Each code is the previous one plus 1, starting at BlackWindow(1) after NoAction(0). So codes
     * are contiguous and equal each constant's ordinal: CancelBlackWindow = 2, GotoClass = 20,
     * DeleteLike = 31. A constant may only build on one declared above it. Inserting or removing a
     * constant shifts the code of every constant after it, which changes what is sent and
     * received.
     */
    CancelBlackWindow(BlackWindow.getValue() + 1), /* 取消"黑窗"动作 */

    /*
      status 有效
      type 转发
      data 无
      explain 课总发起"打组"、"抢答"、"抽答"、"投票"功能开启动作，及"投票"第二次开启动作
      source 此动作对应客户端请求
      character 瞬时
     */
    OpenGroupFunction(CancelBlackWindow.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 课总发起"打组"、"抢答"、"抽答"功能、"投票"结束动作
      source 此动作对应客户端请求
      character 瞬时
     */
    CloseGroupFunction(OpenGroupFunction.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 课总发起新建小组动作
      source 此动作对应客户端请求
      character 瞬时
     */
    NewGroupActivity(CloseGroupFunction.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 课总发起删除小组动作
      source 此动作对应客户端请求
      character 瞬时
     */
    DeleteGroupActivity(NewGroupActivity.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 组员发起新建小组动作
      source 此动作对应客户端请求
      character 瞬时
     */
    NewGroup(DeleteGroupActivity.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 组长发起删除小组动作
      source 此动作对应客户端请求，同时会引发一系列新建小组的动作
      character 瞬时
     */
    DeleteGroup(NewGroup.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 学生发起加入小组动作
      source 此动作对应客户端请求
      character 瞬时
     */
    JoinGroup(DeleteGroup.getValue() + 1),
    /*
     status 有效
     type 转发
     data 无
     explain 重复行为的包括退出小组动作，此动作对应学生点击“加入小组”按钮，也被用于同步加入小组和离开小组UI
     source 此动作对应客户端请求
     character 瞬时
    */
    ExitGroup(JoinGroup.getValue() + 1),

    /*
      status 有效
      type 转发
      data 12
      explain 课总发起资源同步动作
      source 此动作对应客户端请求（同步资源的那个人）
      character 过程
     */
    SyncResource(ExitGroup.getValue() + 1),
    /* 暂停当前资源学生同步界面 */
    EndSyncResource(SyncResource.getValue() + 1),
    /*
      status 有效
      type 转发
      data 14
      explain 课总发起"同步题目"动作
      source 此动作对应客户端请求
      character 过程 保持当前状态的界面必须为"当前学生开放"
     */
    SyncExercise(EndSyncResource.getValue() + 1),
    /* 暂停当前题目学生同步界面 */
    EndSyncExercise(SyncExercise.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 学生端需要跟随主讲人，再来一次下一题
      source 此动作对应客户端请求
      character 过程
     */
    NextQuestion(EndSyncExercise.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 学生端需要跟随主讲人，再来一次上一题
      source 此动作对应客户端请求
      character 过程
     */
    PrevQuestion(NextQuestion.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 课总停止答题
      source 此动作对应客户端请求
      character 过程
     */
    StopQAnswer(PrevQuestion.getValue() + 1),
    /* 停止回答问题，并显示所有答案 */
    EndStopQAnswer(StopQAnswer.getValue() + 1),
    /*
     status 有效
     type 转发
     data 无
     explain 学生提交答案
     source 此动作对应客户端请求
     character 过程
    */
    SubmitAnswer(EndStopQAnswer.getValue() + 1),
    /* 1、本班所有同学都要跟着主讲人跳转不同界面；2、跳转的页面取决于主讲人在那个"导航栏"*/
    /*
      status 有效
      type 转发
      data Course
      explain 开始上课
      source 此动作对应客户端请求
      character 瞬时
     */
    GotoClass(SubmitAnswer.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 取消开始上课
      source 此动作对应系统发送
      character 瞬时
     */
    EndGotoClass(GotoClass.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 分享文件给全班
      source 此动作对应客户端请求
      character 瞬时
     */
    ShareFilesToClass(EndGotoClass.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 分享文件给小组同学
      source 此动作对应客户端请求
      character 瞬时
     */
    ShareFilesToGroup(ShareFilesToClass.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 分享文件给个人
      source 此动作对应客户端请求
      character 瞬时
     */
    ShareFilesToSpecailMember(ShareFilesToGroup.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 分享文件给老师
      source 此动作对应客户端请求
      character 瞬时
     */
    ShareFilesToTeacher(ShareFilesToSpecailMember.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 删除分享文件（全局）
      source 此动作对应客户端请求
      character 瞬时
     */
    DeleteShareRes(ShareFilesToTeacher.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 老师截屏，并发送截屏文件
      source 此动作对应客户端请求
      character
     */
    CutScreen(DeleteShareRes.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 学生选择次数后老师点击发送
      source 此动作对应客户端请求
      character
     */
    SendCutScreen(CutScreen.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 学生举手
      source 此动作对应客户端请求
      character
     */
    HandsUp(SendCutScreen.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 新增点赞
      source 此动作对应客户端请求
      character
     */
    AddLike(HandsUp.getValue() + 1),
    /*
      status 有效
      type 转发
      data 无
      explain 取消点赞
      source 此动作对应客户端请求
      character
     */
    DeleteLike(AddLike.getValue() + 1), ;



    /**
     * The code is held per constant, so every use of that constant in the process shares it.
     */
    private int value;

    /**
     * Runs once per constant during class initialization, in declaration order, so each argument
     * can read the value of the constant above it.
     */
    private EActionType(int value) {
        this.value = value;
    }
    /**
     * Returns the wire code; for this enum it equals ordinal().
     */
    @Override
    public int getValue() {
        return value;
    }

    /**
     * Changing a value changes it for the whole process. Constants below keep the codes they
     * computed at initialization, and the code no longer matches the ordinal used by
     * values()[code] lookups.
     */
    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
