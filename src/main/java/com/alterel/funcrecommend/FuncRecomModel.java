package com.alterel.funcrecommend;

/**
 * A function to recommend to the user (by function type), passed between the processes.
 */
public class FuncRecomModel {
    private final int mFuncType;

    public FuncRecomModel(int funcType) {
        mFuncType = funcType;
    }

}
