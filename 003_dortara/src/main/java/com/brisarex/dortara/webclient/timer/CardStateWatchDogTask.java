/*
 * Runs the smart-card watchdog loop on the shared TimerService timer. Each run waits on the
 * javax.smartcardio terminal list, reports a present, inserted or removed card to MainController,
 * and hands a new instance back to TimerService, so one run leads to the next. The only state
 * carried between runs is the MainController reference passed to each copy.
 */
package com.brisarex.dortara.webclient.timer;

import com.brisarex.dortara.webclient.ui.main.MainController;

import java.util.List;
import java.util.TimerTask;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * One-shot task that blocks up to 3 s waiting for a reader or card change, notifies the
 * controller, then queues a fresh copy of itself; after a card error the copy runs 3 s later,
 * so polling continues while no reader is attached.
 */
public class CardStateWatchDogTask extends TimerTask {
    private final static XLogger log = XLoggerFactory.getXLogger(SessionExpiredTimerTask.class);

    private final MainController mainController;

    public CardStateWatchDogTask(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public void run() {
        try {
            TerminalFactory factory = TerminalFactory.getDefault();
            log.debug("Wait for smart card change");
            CardTerminals terminals = factory.terminals();
            // waitForChange blocks for up to 3000 ms and returns false on timeout; either way
            // control reaches the reschedule below, so a quiet reader just keeps looping.
            if (terminals.waitForChange(3000)) {
                log.debug("Smart card state changed");

                // The three states are checked independently, so one event can notify the
                // controller more than once; a fresh insertion, for instance, lists the terminal
                // under both CARD_PRESENT and CARD_INSERTION.
                List<CardTerminal> presentedCards = terminals.list(CardTerminals.State.CARD_PRESENT);
                if (presentedCards.size() > 0) {
                    log.info("New smart card presented");
                    mainController.smartCardStateChanged();
                }

                List<CardTerminal> insertedCards = terminals.list(CardTerminals.State.CARD_INSERTION);
                if (insertedCards.size() > 0) {
                    log.info("New smart card inserted");
                    mainController.smartCardStateChanged();
                }

                List<CardTerminal> removedCardTerminals = terminals.list(CardTerminals.State.CARD_REMOVAL);
                if (removedCardTerminals.size() > 0) {
                    log.info("Smart card removed");
                    mainController.smartCardStateChanged();
                }
            }
            // A TimerTask cannot be scheduled twice, so a new copy is queued; a delay of 0 is
            // enough because the next run paces itself by blocking in waitForChange.
            TimerService.getInstance().scheduleCardStateWatchDog(new CardStateWatchDogTask(mainController), 0);
        } catch (CardException ex) {
            // Rescheduling comes before logging so polling goes on even if logging fails; the 3000
            // ms delay keeps a missing reader from making the loop spin.
            TimerService.getInstance().scheduleCardStateWatchDog(new CardStateWatchDogTask(mainController), 3000);
            if (ex.getMessage().equalsIgnoreCase("waitForChange() failed")) {
                log.debug("No card reader connected", ex);
            } else {
                log.error("Reading card terminals error", ex);
            }
        } catch (Exception ex) {
            log.error("Reading card terminals error", ex);
        }
    }
}
