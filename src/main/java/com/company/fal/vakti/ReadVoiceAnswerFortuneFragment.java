package com.company.fal.vakti;

public class ReadVoiceAnswerFortuneFragment extends ReadFreeFortuneFragment {
}
