package com.cyvorio.en.modules.main;

class WordCardFragment$3 implements WordLearnFragment.OnFragmentFinishListener {
    @Override
    public void onFinish(boolean dataLoaded) {
        // Reloads only when the learning screen reported a successful submission.
        if (dataLoaded) {
            fragment.loadData(0, 2);
        }
    }

    WordCardFragment fragment;
}
