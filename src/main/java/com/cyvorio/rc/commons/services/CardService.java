/*
 * Service contract for a card pack: a current index that can be read and set, the count, two
 * integer state values, a title, and the CardServiceObserver that takes update listeners.
 */
package com.cyvorio.rc.commons.services;

import com.hyena.framework.service.BaseService;
import com.cyvorio.rc.commons.services.card.CardServiceObserver;

public interface CardService extends BaseService {

    /**
     * 获取当前卡包索引
     */
    int getCurrentCard();

    void setCurrentCard(int currentCard);

    /**
     * 获取卡包数量
     */
    int getCardCount();

    int getCardState();

    /**
     * 获取卡包状态
     */
    int getCardStatus();

    String getCardTitle();

    CardServiceObserver getObserver();
}
