package app.main;

import app.util.ErrorReporter;
import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import messages.Codes;
import app.script.TypedNode;
import app.style.CodeStyleCache;
import app.ui.Element;
import app.ui.canvas.Document;
import app.container.AlignedItem;
import app.container.TabPanel;
import app.container.WindowPanel;
import values.Value;

import java.util.Vector;

/**
 * Класс стопки по работе с диалогами; раскладывает диалоги по размерам экрана и
 * рассылает им сообщения
 */
public final class DialogStack extends AlignedItem {
    private static int CODE_GLOBAL_MAIN_FRAME = Codes.encode("glbFrm");
    /**
     * The three tables are read in step by index in regenerate, so they must keep the same length
     * and order.
     */
    private static int[] CODE_RESR_VALUE = new int[]{
        Codes.encode("rv0"), Codes.encode("rv1"),
        Codes.encode("rv2"), Codes.encode("rv3"),
        Codes.encode("rv4")
    };
    private static int[] CODE_RESR_MAX_VALUE = new int[]{
        Codes.encode("rm0"), Codes.encode("rm1"),
        Codes.encode("rm2"), Codes.encode("rm3"),
        Codes.encode("rm4")
    };
    private static int[] CODE_RESR_ADDITION = new int[]{
        Codes.encode("ra0"), Codes.encode("ra1"),
        Codes.encode("ra2"), Codes.encode("ra3"),
        Codes.encode("ra4")
    };

    /**
     * Shared by every instance; -1 means no idle period is being counted.
     */
    private static long idleSince = -1;

    private int lastX;
    private int lastY;
    private int lastWidth;
    private int lastHeight;
    private boolean pressed;
    private Value lockFrame = null;
    public boolean redraw = true;

    private final Vector stack = new Vector();

    public DialogStack() {
        this.setXFill();
        this.setYFill();
    }

    /**
     * Удаляет диалог по ID, пришедшего вместе с интерфейсным сообщением
     *
     * @param id       код диалога
     */
    private void close(int id) {
        synchronized (this.stack) {
            if (this.stack.isEmpty()) {
                return;
            }
            // The index steps back after a removal, so the item sliding into the removed slot is
            // checked too.
            for (int i = 0; i < this.stack.size(); i++) {
                AlignedItem item = (AlignedItem) this.stack.elementAt(i);
                if (item.getTargetId() == id) {
                    this.stack.removeElementAt(i--);
                }
            }
        }
        GameMain.relayoutReason = 7;
        this.redraw = true;
        this.regenerate();
    }

    /**
     * Производит по имеющимся данным раскладку для диалога в стопке
     *
     * @param item объект диалога
     */
    private void layout(AlignedItem item) {
        // The low two bits pick the horizontal anchor: 1 left, 2 right, 3 centre, 0 keeps the
        // current x.
        switch (item.styleFlags & 0x0003) { // by x-axis
            case 1:
                item.x = 0;
                break;
            case 2:
                item.x = this.width - item.width;
                break;
            case 3:
                item.x = (this.width - item.width) / 2;
                break;
        }
        // Bits 2-3 pick the vertical anchor: 4 top, 8 bottom, 12 centre, 0 keeps the current y.
        switch (item.styleFlags & 0x000C) { // by y-axis
            case 4:
                item.y = 0;
                break;
            case 8:
                item.y = this.height - item.height;
                break;
            case 12:
                item.y = (this.height - item.height) / 2;
                break;
        }
        // Redraw is forced only when the geometry differs from the last laid-out dialog.
        if (this.lastX != item.x || this.lastY != item.y || this.lastWidth != item.width || this.lastHeight != item.height) {
            this.lastX = item.x;
            this.lastY = item.y;
            this.lastWidth = item.width;
            this.lastHeight = item.height;
            this.redraw = true;
        }
    }

    /**
     * Обрабатывает нажатие в области видимого диалога
     *
     * @param x        нажатие по X
     * @param y        нажатие по Y
     * @return было ли нажатие принято диалогами
     */
    private boolean processClick(int x, int y) {
        synchronized (this.stack) {
            if (this.stack.isEmpty()) {
                return false;
            }
            AlignedItem item = (AlignedItem) this.stack.lastElement();
            if (!item.containsPoint(x, y)) { // if out of begin bounds
                // A click outside the top dialog: alignment 2 blocks it, 1 closes the top and
                // retries below, anything else raises the topmost dialog under the point.
                switch (item.alignment) {
                    case 2: // if modal dialog don't listen anyta
                        return false;
                    case 1: // if no-modal dialog then pop out
                        this.popTop();
                        // The retry result is dropped and false returned, so a click that
                        // dismisses a transient dialog never sets pressed.
                        this.processClick(x, y); // ...and need to retry listen below
                        return false;
                    default:
                        AlignedItem hit = null;
                        // The loop runs bottom to top and keeps the last hit, so the highest
                        // dialog containing the point wins.
                        for (int j = 0; j < this.stack.size(); j++) {
                            AlignedItem component = (AlignedItem) this.stack.elementAt(j);
                            if (component.containsPoint(x, y)) {
                                hit = component;
                            }
                        }
                        if (hit == null) { // if out of all bounds
                            return false;
                        }
                        // top it
                        synchronized (this.stack) {
                            this.stack.removeElement(hit); // ensure last again
                            this.stack.addElement(hit);
                        }
                        GameMain.relayoutReason = 10;
                        this.redraw = true;
                        this.regenerate();
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Рассылает сообщение диалогам под верхним, начиная с последнего полноэкранного
     *
     * @param message  сообщение
     */
    private void sendToBelow(Widget message) {
        synchronized (this.stack) {
            int size = this.stack.size(); // at least 2
            if (size < 2) {
                return;
            }
            // The top dialog is excluded here; the caller sends to it separately.
            int top = size - 1;
            int index;
            // Searches downward for the highest full-screen dialog, since anything below it is
            // hidden; with none found, drawing starts from the bottom.
            for (index = top; index >= 0; --index) {
                AlignedItem item = (AlignedItem) this.stack.elementAt(index);
                if (item.x == 0 && item.y == 0 && item.width == this.width && item.height == this.height) {
                    break;
                }
            }
            if (index < 0) {
                index = 0;
            }
            for (int i = index; i < top; i++) {
                AlignedItem item = (AlignedItem) this.stack.elementAt(i);
                item.handle(message);
            }
        }
    }

    /**
     * Рассылает сообщение по всем диалогам в стопке
     *
     * @param message  сообщение
     */
    private void sendToAll(Widget message) {
        synchronized (this.stack) {
            for (int i = 0; i < this.stack.size(); i++) {
                AlignedItem item = (AlignedItem) this.stack.elementAt(i);
                item.handle(message);
            }
        }
    }

    /**
     * Удаляет последний объект в стопке диалогов
     */
    private void popTop() { // remove top object
        synchronized (this.stack) {
            if (this.stack.isEmpty()) {
                return;
            }
            this.stack.removeElement(this.stack.lastElement());
        }
        GameMain.relayoutReason = 6;
        this.redraw = true;
        this.regenerate();
    }

    /**
     * Удаляет все немодальные диалоги сверху стопки
     */
    private void popTransients() {
        synchronized (this.stack) {
            if (this.stack.isEmpty()) {
                return;
            }
            // Pops only alignment-1 dialogs and stops at the first other kind, so modal and plain
            // dialogs below survive.
            while (!this.stack.isEmpty()) { // remove elem and check next
                AlignedItem item = (AlignedItem) this.stack.lastElement();
                if (item.alignment != 1) {
                    break;
                }
                this.stack.removeElement(this.stack.lastElement());
            }
        }
        GameMain.relayoutReason = 8;
        this.redraw = true;
        this.regenerate();
    }

    /**
     * Возвращает true если верхний диалог является модальным
     */
    private boolean topIsModal() {
        synchronized (this.stack) {
            if (this.stack.isEmpty()) {
                return false;
            }
            AlignedItem item = (AlignedItem) this.stack.lastElement();
            return item.alignment == 2;
        }
    }

    /**
     * Пока главный кадр не наверху, отсчитывает время; когда он снова наверху,
     * пополняет ресурсы за прошедшее время (не выше максимума)
     */
    private void regenerate() {
        try {
            // Reads the stack without locking it, and the callers run it outside their
            // synchronized blocks.
            if (!this.stack.isEmpty()) {
                AlignedItem item = (AlignedItem) this.stack.lastElement();
                if (item.getTargetId() == CODE_GLOBAL_MAIN_FRAME) {
                    // The idle timer starts when something else covers the main frame and is
                    // consumed once it is back on top.
                    if (idleSince != -1) { // count was started
                        try {
                            for (int i = 0; i < DialogStack.CODE_RESR_VALUE.length; i++) {
                                IntValue value = (IntValue) CodeStyleCache.sharedTable.get(new Integer(DialogStack.CODE_RESR_VALUE[i]));
                                IntValue maxValue = (IntValue) CodeStyleCache.sharedTable.get(new Integer(DialogStack.CODE_RESR_MAX_VALUE[i]));
                                IntValue valAddition = (IntValue) CodeStyleCache.sharedTable.get(new Integer(DialogStack.CODE_RESR_ADDITION[i]));
                                if (value == null) {
                                    value = new IntValue(0);
                                }
                                // A missing maximum becomes 0, so that resource is clamped to 0 or
                                // below.
                                if (maxValue == null) {
                                    maxValue = new IntValue(0);
                                }
                                if (valAddition == null) {
                                    valAddition = new IntValue(0);
                                }
                                // Addition is a per-hour rate. Example: value 10, addition 6, 30
                                // minutes idle gives 10 + 6*1800000/3600000 = 13, then capped at
                                // the maximum.
                                int calc = (int) (value.value + valAddition.value * (System.currentTimeMillis() - idleSince) / 3600000);
                                if (calc > maxValue.value) {
                                    calc = maxValue.value;
                                }
                                CodeStyleCache.sharedTable.put(new Integer(DialogStack.CODE_RESR_VALUE[i]), new IntValue(calc));
                            }
                            item.handle(new Widget(Codes.codeAllTargets, Codes.encode("updvx"), null)); // update view
                        } finally {
                            // Runs even if a lookup fails, so a broken entry cannot leave the
                            // timer running forever.
                            idleSince = -1; // after do - stop count
                        }
                    }
                } else if (idleSince == -1) {
                    idleSince = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handle(Widget message) {
        // Moves the widget into this stack's coordinates; the finally block moves it back even on
        // an early return.
        message.translate(this.x, this.y);
        try {
            if (message.subtype == Codes.codeAddDialog) {
                Object content = message.payload;
                if (content instanceof TypedNode) {
                    Widget result = new Widget();
                    ((TypedNode) content).handle(result);
                    // A typed node is evaluated first, and its result is treated as the real
                    // payload.
                    content = result.result;
                }
                if (content instanceof StringValue) { // simple dialog
                    this.push(new WindowPanel(((StringValue) content).value));
                } else if (content instanceof Document) { // document
                    this.push(new WindowPanel((Document) content));
                } else if (content instanceof AlignedItem) { // component
                    if (content instanceof TabPanel) {
                        TabPanel panel = (TabPanel) content;
                        // A tab panel is forced to half the stack width before layout.
                        panel.width = this.width >> 1;
                    }
                    this.push((AlignedItem) content); // deep pass as is
                } else {
                    ErrorReporter.reportMessage(this, "xcP.iMsgName==S_Constants.MSG_ADD_DIAL неверный пaраметр "
                        + ErrorReporter.describe(message.payload));
                }
                return;
            }
            // here see other messages
            else if (message.subtype == Codes.codeClose) { // need close
                if (message.payload instanceof IntValue) {
                    this.close(((IntValue) message.payload).value);
                } else {
                    this.popTop();
                }
                return;
            } else if (message.subtype == Codes.codeClosed) { // remove all non-modal dialogs from top
                this.popTransients();
                return;
            }
            // click handle with property pass up if it was listened
            else if (message.subtype == Codes.codeMouseDown && message.host != null) {
                // The press is stored so the following move, release and click only reach the top
                // dialog when the press was accepted.
                this.pressed = this.processClick(message.pointerX(), message.pointerY());
                if (this.pressed) {
                    this.sendToTop(message); // pass mouse press
                }
            }
            // move, release and click go to top only if the press was accepted; key steps
            // (ByteValue) and key clicks (no payload) go to the top below
            else if (message.subtype == Codes.codeMouseMove && !(message.payload instanceof ByteValue)
                || message.subtype == Codes.codeMouseUp
                || message.subtype == Codes.codeMouseClick && Codes.codeFlagTrue.equals(message.payload)) {
                if (this.pressed && message.host != null) {
                    this.sendToTop(message);
                }
            } else {
                if (message.subtype == Codes.codeAll) {
                    // An all-targets message resizes the stack before it is passed on.
                    this.width = this.computeAlignedWidth(message);
                    this.height = this.computeAlignedHeight(message);
                }
                if (message.typeId == Codes.codeMouse) {
                    this.sendToTop(message);
                } else if (message.typeId == Codes.codeVisible) {
                    // Dialogs below the top are repainted only after a full-redraw event; the top
                    // dialog gets every visible event.
                    if (this.redraw) { // был эвент перерисовки всего
                        this.sendToBelow(message);
                        // The lock frame is drawn after the lower dialogs and before the modal
                        // top, so it sits between them.
                        if (message.subtype == Codes.codePaint && this.lockFrame != null && this.topIsModal()) { // modal top gets the lock frame drawn
                            message.host.view.drawAt(this.lockFrame, this);
                        }
                        this.redraw = false;
                    }
                    this.sendToTop(message); // pass other drawavle events
                } else { // anything; не видимый мессаг, надо всем
                    this.sendToAll(message);
                }
            }
        } finally {
            message.translate(-this.x, -this.y);
        }
    }

    /**
     * Добавляет диалог наверх стопки
     *
     * @param item     окно для добавления
     */
    public final void push(AlignedItem item) {
        synchronized (this.stack) {
            this.stack.addElement(item);
            // apply layout
            this.layout(item);
        }
        // Each kind of stack change writes its own pending code: 5 push, 6 pop, 7 close by id, 8
        // transients, 9 clear, 10 raise.
        GameMain.relayoutReason = 5;
        this.redraw = true;
        this.regenerate();
    }

    /**
     * Отсылает пришедшее сообщение последнему диалогу в стопке
     *
     * @param message  сообщение
     */
    public final void sendToTop(Widget message) {
        synchronized (this.stack) {
            if (!this.stack.isEmpty()) {
                AlignedItem item = (AlignedItem) this.stack.lastElement();
                item.handle(message);
            }
        }
    }

    /**
     * Возвращает «вторичный» элемент верхнего диалога
     */
    @Override
    public final Element getSecondaryItem() {
        synchronized (this.stack) {
            if (this.stack.isEmpty()) {
                return null;
            }
            AlignedItem item = (AlignedItem) this.stack.lastElement();
            return item.getSecondaryItem();
        }
    }

    /**
     * Возвращает «первичный» элемент верхнего диалога
     */
    @Override
    public final Element getPrimaryItem() {
        synchronized (this.stack) {
            if (this.stack.isEmpty()) {
                return null;
            }
            AlignedItem item = (AlignedItem) this.stack.lastElement();
            return item.getPrimaryItem();
        }
    }

    /**
     * Очищает стопку диалогов
     */
    public final void clear() {
        synchronized (this.stack) {
            this.stack.removeAllElements();
        }
        GameMain.relayoutReason = 9;
        this.redraw = true;
        this.regenerate();
    }

    /**
     * Возвращает true если стопка диалогов пуста
     */
    public final boolean isStackEmpty() {
        synchronized (this.stack) {
            return this.stack.isEmpty();
        }
    }

    /**
     * Перепроверяет раскладку верхнего диалога в стопке
     */
    public final void refreshTop() {
        synchronized (this.stack) {
            if (!this.stack.isEmpty()) {
                AlignedItem item = (AlignedItem) this.stack.lastElement();
                this.layout(item);
            }
        }
    }

    @Override
    public final String toString() {
        return "CLASS{87}";
    }
}
