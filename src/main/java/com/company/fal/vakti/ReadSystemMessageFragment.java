package com.company.fal.vakti;

public class ReadSystemMessageFragment extends ReadFreeFortuneFragment {
}
