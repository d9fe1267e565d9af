package app.map;

import app.assets.AssetLoader;
import app.data.ClipStack;
import app.data.Dimensions;
import app.data.ItemList;
import app.data.NamedValue;
import app.data.Persistable;
import app.data.Widget;
import app.data.object.ObjectEntry;
import app.data.object.ObjectGroup;
import app.data.object.ObjectRecord;
import app.data.object.ObjectTable;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.format.StandardStyle;
import app.format.Style;
import app.graphics.ImageAsset;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import messages.Handler2;
import app.ui.TabElement;
import app.ui.canvas.RichTextBox;
import app.util.ErrorReporter;
import app.util.Stopwatch;
import Mine.cache.ResourceCache;
import values.StringValue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * MapScreen -- the isometric sector map.
 *
 * <p>Paints the tile layers of one sector (or of several cached sectors) with
 * their overlays, can render a shaded terrain buffer from the cell heights,
 * and handles the scrolling, selection and sector-loading messages.
 */
public final class MapScreen extends TabElement implements Persistable, Handler2 {
    // --- Engine flags ---
    /** Global toggle: use the in-memory terrain buffer renderer. */
    private static boolean useMemMap = false;

    // --- UI assets (loaded once at class-load time) ---
    /** Two-frame "loading" gear shown while a request is pending. */
    private static NamedValue[] gearSprites = {
        new NamedValue("Style/Gears/a1.png"),
        new NamedValue("Style/Gears/a2.png")
    };
    /** Shared timer that drives the loading-gear animation. */
    private static Stopwatch clock = new Stopwatch();
    /** Progress bar frames with fill and border colours, indexed by the record type (green, blue, red). */
    private static final Slot[] progressBars = {
        new Slot(new ImageAsset("Map/Progress0.png"), (65280), 43520),
        new Slot(new ImageAsset("Map/Progress1.png"), 255, 170),
        new Slot(new ImageAsset("Map/Progress2.png"), 16711680, 11141120)
    };
    /** Terrain texture pixels, indexed by a cell's texture id. */
    private static int[][][] tileTextures = new int[4][][];
    /** Texture size; texel coordinates wrap modulo this value. */
    private static int textureSize = 64;
    /** Marker drawn on cells of an enabled layer. */
    private static NamedValue markerImage = new NamedValue("Map/bX.png");
    /** Drawn under the sprite of the hovered tile. */
    private static NamedValue selectionImage = new NamedValue("Map/bXX.png");
    /** Drawn over the sprite of the hovered tile. */
    private static NamedValue ringImage = new NamedValue("Map/bXXX.png");
    /** Drawn at the focus cell. */
    private static NamedValue hoverImage = new NamedValue("Map/bXXXX.png");
    /** Tile sprites indexed by entry type (1..119). */
    private static StringValue[] tileSprites = new StringValue[120];

    /** Wall sprites, indices 1..3. */
    private static NamedValue[] wallSprites;
    /** Tower sprites, indices 1..4. */
    private static NamedValue[] towerSprites;

    /** Cached pixel buffer for the in-memory terrain renderer. */
    private static int[] pixelBuffer;
    /** Cached buffer width/height in pixels (-1 when uninitialised). */
    private static int bufferWidth;
    private static int bufferHeight;
    /** Which instance last rendered into pixelBuffer (for cache invalidation). */
    private static Object lastOwner;

    /** Pixel size of the visible tile range. */
    private int viewPixelWidth;
    private int viewPixelHeight;
    /** Number of tiles that fit into the view (plus one). */
    private int viewTilesX;
    private int viewTilesY;
    /** Target scroll offsets; copied into scrollX/scrollY on paint. */
    private int offsetX;
    private int offsetY;
    /** Smallest allowed target scroll offsets. */
    private int minOffsetX;
    private int minOffsetY;

    /** Where in the map the offscreen buffer currently starts. */
    private int bufferOriginX;
    private int bufferOriginY;
    /** Timestamp of the previous paint pass (ms). */
    private long prevFrameTime;
    /** Number of sectors across / down the whole map. */
    private int sectorCountX;
    private int sectorCountY;

    /** Map asset name used to load the map file and its layer file. */
    private String mapName;
    /** Receiver of the outgoing requests. */
    private int ownerId;
    /** Message code of an inbound sector or entry update. */
    private int sectorLoadCode;
    /** Message code of an outbound request for a remote sector. */
    private int sectorRequestCode;
    private int auxCode;
    /** Message code sent with the focus cell on a mouse click. */
    private int sectorViewCode;
    /** Message code sent when the focus leaves the sector; codeEmpty disables it. */
    private int sectorLeaveCode = Codes.codeEmpty;
    /** Whether the map is made of several cached sectors instead of one. */
    private boolean multiSector = false;
    /** Stored values, only saved and loaded. */
    private int viewLeft = 0;
    private int viewTop = 0;

    /** Entry cells of the four layers, sorted by (y << 8) + x. */
    private Cell[][] layerCells = new Cell[4][];

    // --- Active sector data ---
    /** Single-sector data (when {@code multiSector == false}). */
    private ObjectGroup sector = null;
    /** Loaded sectors for multi-sector maps, keyed by (row << 16) + column. */
    private Hashtable sectorCache = new Hashtable();
    /** Sector keys already requested from the server. */
    private Hashtable pendingSectors = new Hashtable();

    /** Sector dimensions in cells (from the map file header). */
    private int mapCols = -1;
    private int mapRows = -1;
    /** Cell grid -- indexed as {@code cells[row][col]}. */
    private Triple[][] cells = null;
    /** cellSize = 1 << cellShift. */
    private int cellShift = 4;
    /** Cell size in pixels. */
    private int cellSize = 1 << cellShift;
    /** Scroll offsets applied to the current paint. */
    private int scrollX = 0;
    private int scrollY = 0;

    /** Focus cell in map coordinates. */
    private int focusX = 8;
    private int focusY = 8;

    /** Set when the in-memory buffer holds valid pixels for its origin. */
    private boolean bufferValid = false;
    /** Timestamp of the current paint pass (ms). */
    private long lastFrameTime = System.currentTimeMillis();

    static {
        // Ids 1..84 come from the "!Map" location, 85..119 from "Map".
        for (int i = 1; i < 85; i++) {
            tileSprites[i] = new StringValue("!Map/b" + i + ".png");
        }
        for (int i = 85; i < 120; i++) {
            tileSprites[i] = new StringValue("Map/b" + i + ".png");
        }

        wallSprites = new NamedValue[4];
        for (int i = 1; i < 4; i++) {
            wallSprites[i] = new NamedValue("Map/w" + i + ".png");
        }
        towerSprites = new NamedValue[5];
        for (int i = 1; i < 5; i++) {
            towerSprites[i] = new NamedValue("Map/Tower" + i + ".png");
        }

        if (useMemMap) {
            // Read the 4 terrain textures (mb0..mb3) for the in-memory renderer.
            for (int i = 0; i < 4; i++) {
                tileTextures[i] = new ImageAsset("Map/mb" + i + ".png").toPixelArray();
            }
        }

        pixelBuffer = null;
        bufferWidth = -1;
        bufferHeight = -1;
        lastOwner = null;
    }

    public MapScreen() {
        this(StandardStyle.style1);
    }

    public MapScreen(Style style) {
        super(style);
    }

    /**
     * Lighting factor of the quad spanned by a cell and its right and lower
     * neighbours: the dot product of the surface normal with the light vector.
     */
    private float computeShade(Triple a, Triple b, Triple c, Vec3 light) {
        // (a-b) is the horizontal slope; (a-c) is the vertical slope.
        Vec3 edge1 = new Vec3(0f, cellSize * 1f, a.height - c.height);
        Vec3 edge2 = new Vec3(cellSize * 1f, 0f, a.height - b.height);
        Vec3 normal = new Vec3(
            edge1.y * edge2.z - edge1.z * edge2.y,
            edge1.x * edge2.z - edge1.z * edge2.x,
            edge1.x * edge2.y - edge1.y * edge2.x
        );
        normal.normalize();
        return normal.x * light.x + normal.y * light.y + normal.z * light.z;
    }


    /**
     * Decode one height code. A 3-bit marker of 7 is followed by an absolute
     * 6-bit value; any other marker m gives {@code (m - 3) * 2 + previousHeight},
     * clamped at zero.
     */
    private static int readHeight(ObjectReader reader, int previousHeight) throws IOException {
        // For example, marker 5 after code 10 gives 14, and marker 0 after code 4 gives -2, which
        // is clamped to 0. Relative steps run from -6 to +6 in steps of 2.
        int markerType = reader.readBits(3);
        int height;
        if (markerType == 7) {
            height = reader.readBits(6);
        } else {
            height = (markerType - 3) * 2 + previousHeight;
            if (height < 0) {
                height = 0;
            }
        }
        return height;
    }

    /**
     * Load the data of layer 3 from {@code mapName + "3"} (a length-prefixed
     * byte block) and disable that layer.
     */
    private void loadSectorTiles(ObjectGroup targetSector) {
        String layerAssetName = mapName + "3";
        try {
            // The layer is disabled before the read, so it also stays disabled when the file is
            // missing or cannot be read.
            targetSector.layers[3].enabled = false;
            // Replace a leading '!' with '/' to get the resource path.
            if (layerAssetName.charAt(0) == '!') {
                layerAssetName = "/" + layerAssetName.substring(1);
            }
            InputStream in = AssetLoader.open(layerAssetName);
            try {
                ObjectReader reader = new ObjectReader(in, (byte) 28);
                short length = reader.readShort();
                // A zero or negative length leaves the layer's current data in place.
                if (length > 0) {
                    byte[] bytes = reader.readBytes(length);
                    targetSector.layers[3].initFromBytes(bytes);
                }
            } finally {
                // Closed on a failed read too; any exception is reported below and not thrown on
                // to the caller.
                in.close();
            }
        } catch (Exception e) {
            ErrorReporter.reportWithMessage(this, e, "Имя загружаемого файла: " + layerAssetName);
        }
    }

    /* =================== Painting ============================================== */

    /**
     * Advance the layer animations and paint the tile layers of the visible sector.
     *
     * @param message the paint message
     * @param g       painter
     * @param colMin  first visible column
     * @param colMax  last visible column
     * @param rowMin  first visible row
     * @param rowMax  last visible row
     */
    private void paintTiles(Widget message, ClipStack g, int colMin, int colMax, int rowMin, int rowMax) {
        // Time since the previous paint, so all animations advance by the same amount.
        prevFrameTime = lastFrameTime;
        // Both timestamps are kept, so that every layer of every cached sector advances by the
        // same elapsed time.
        lastFrameTime = System.currentTimeMillis();
        int elapsed = (int) (lastFrameTime - prevFrameTime);

        if (multiSector) {
            Enumeration sectors = sectorCache.elements();
            while (sectors.hasMoreElements()) {
                ObjectGroup s = (ObjectGroup) sectors.nextElement();
                for (int layer = 0; layer < 4; layer++) {
                    s.layers[layer].advance(elapsed);
                }
            }
        } else {
            for (int layer = 0; layer < 4; layer++) {
                sector.layers[layer].advance(elapsed);
            }
        }

        int totalWidth  = mapCols * sectorCountX;
        int totalHeight = mapRows * sectorCountY;
        int colStart    = colMin / mapCols;
        int sectorY     = rowMin / mapRows;
        int colEnd      = colMax / mapCols;
        int rowEnd      = rowMax / mapRows;

        for (; sectorY <= rowEnd; sectorY += mapRows) {
            for (int sectorX = colStart; sectorX <= colEnd; sectorX = mapCols + 10000) {
                int hoverCol;
                int hoverRow;
                if (focusX / mapCols == sectorX && focusY / mapRows == sectorY) {
                    hoverCol = wrapIndex(focusX, mapCols);
                    hoverRow = wrapIndex(focusY, mapRows);
                } else {
                    hoverRow = -1;
                    hoverCol = -1;
                }

                int drawCol = wrapIndex(sectorX, totalWidth);
                int drawRow = wrapIndex(sectorY, totalHeight);

                // --- Pick the sector data (single sector or cache lookup) ---
                ObjectGroup targetSector;
                if (!multiSector) {
                    targetSector = sector;
                } else {
                    // The key packs the row into the high 16 bits and the column into the low 16.
                    // For example, row 2 and column 5 give 0x20005. The cache reply uses the same
                    // key.
                    IntValue sectorKey = new IntValue((drawRow << 16) + drawCol);
                    targetSector = (ObjectGroup) sectorCache.get(sectorKey);
                    if (targetSector == null && !pendingSectors.containsKey(sectorKey)) {
                        // Request a missing sector only once.
                        pendingSectors.put(sectorKey, new Boolean(true));
                        Widget.serverSender.handle(new Widget(ownerId, sectorRequestCode, sectorKey));
                    }
                }
                if (targetSector != null) {
                    // --- Clip region, widened to cover sprites that overhang their cell ---
                    int clipLeft   = g.getClipLeft() - 32;
                    int clipRight  = g.getWidth() + clipLeft + 64;
                    int clipTop    = g.getClipTop();
                    int clipBottom = g.getHeight() + clipTop + 32;

                    // --- Render the layers, highest first ---
                    for (int layer = layerCells.length - 1; layer >= 0; layer--) {
                        if (layerCells[layer] != null) {
                            ObjectTable layerObjects = targetSector.layers[layer];
                            int cellLen = layerCells[layer].length;
                            // Cells within a layer are pre-sorted by (y << 8) + x -> back-to-front order.
                            for (int k = 0; k < cellLen; k++) {
                                Cell currentCell = layerCells[layer][k];
                                ObjectEntry entry = layerObjects.entries[currentCell.entryIndex];

                                // Entry types 60..69 are skipped while the sector is disabled.
                                if (!targetSector.enabled && 60 <= entry.type && entry.type <= 69) {
                                    continue;
                                }

                                // --- Cell position in pixels ---
                                int pixelCenterX = (currentCell.x << cellShift) + 0;
                                int pixelCenterY = (currentCell.y << cellShift) + 0 + 16;

                                // Skip cells outside the clip rectangle.
                                if (clipLeft >= pixelCenterX || pixelCenterX >= clipRight ||
                                    clipTop >= pixelCenterY || pixelCenterY >= clipBottom) {
                                    continue;
                                }

                                // --- Tinted diamond from the entry's 2-bit colour components ---
                                byte tintCode = entry.kind;
                                if (tintCode != 0) {
                                    // The blue, green and red components come from bits 0-1, 2-3
                                    // and 4-5, each times 64. For example, kind 0x15 gives
                                    // 0x404040.
                                    int tintColor = (tintCode & 3) * 64 |
                                                    ((tintCode >> 4 & 3) * 64 << 16 |
                                                    (tintCode >> 2 & 3) * 64 << 8);
                                    g.setColor(tintColor);
                                    // Two triangles, one below and one above the line at y - 16,
                                    // form a diamond 64 pixels wide.
                                    g.drawTriangle(pixelCenterX - 32, pixelCenterY - 16,
                                                   pixelCenterX, pixelCenterY,
                                                   pixelCenterX + 32, pixelCenterY - 16);
                                    g.drawTriangle(pixelCenterX - 32, pixelCenterY - 16,
                                                   pixelCenterX, pixelCenterY - 32,
                                                   pixelCenterX + 32, pixelCenterY - 16);
                                }
                                // Marker under cells of an enabled layer.
                                if (layerObjects.enabled) {
                                    g.drawImageAligned(markerImage, pixelCenterX, pixelCenterY);
                                }

                                // --- Sprite, framed by selection and ring on the hovered cell ---
                                StringValue tileSprite = tileSprites[entry.type];
                                // Types 47 and 48 are drawn without the selection and ring frame.
                                if (hoverCol == currentCell.x && hoverRow == currentCell.y &&
                                    entry.type != 47 && entry.type != 48) {
                                    g.drawImageAligned(selectionImage, pixelCenterX, pixelCenterY);
                                    if (tileSprite != null) {
                                        tileSprite.draw(g, pixelCenterX, pixelCenterY);
                                    }
                                    g.drawImageAligned(ringImage, pixelCenterX, pixelCenterY);
                                } else if (tileSprite != null) {
                                    tileSprite.draw(g, pixelCenterX, pixelCenterY);
                                }

                                // --- Progress bar above the cell ---
                                ObjectRecord timer = entry.timer;
                                if (timer != null) {
                                    // The record's flags select the bar frame and its colours, so
                                    // flags must be 0, 1 or 2.
                                    Slot bar = progressBars[timer.flags];
                                    ImageAsset barImage = bar.image;
                                    g.drawImage("!progress_map" + timer.flags, barImage,
                                                pixelCenterX - barImage.getWidth() / 2,
                                                pixelCenterY - 16 - barImage.getHeight());
                                    // Fill width -- current / max over 40 pixels.
                                    int barWidth = timer.elapsed * 40 / timer.limit;
                                    g.setColor(bar.fillColor);
                                    g.drawRectangle(pixelCenterX - 20, pixelCenterY - 59, barWidth, 4);
                                    g.setColor(bar.borderColor);
                                    g.drawFrame(pixelCenterX - 20, pixelCenterY - 59, barWidth, 4);
                                }

                                // --- Text box of the hovered cell ---
                                if (hoverCol == currentCell.x && hoverRow == currentCell.y) {
                                    RichTextBox tooltip = entry.tooltip;
                                    if (tooltip != null) {
                                        // The text box is laid out first, then marked as under the
                                        // mouse, and painted last with the same painter.
                                        tooltip.handle(new Widget(message.host, Codes.codeAllTargets, Codes.codeAll, null));
                                        // Align the text box with this view.
                                        tooltip.x = -scrollX + x - 5 + 6;
                                        tooltip.y = -scrollY + y - 3 + 2;
                                        tooltip.handle(new Widget(message.host, Codes.codeMouse, Codes.codeMouseOn, null));
                                        tooltip.handle(new Widget(message.host, Codes.codeVisible, Codes.codePaint, g));
                                    }
                                }
                            }
                        }
                    }
                }

                // Ends the row loop after this sector.
                sectorY = 10000;
            }
        }
    }

    /* =================== In-memory map rendering ================================
     * The renderer draws the shaded terrain directly into an int[] buffer.
     * Used only when useMemMap is true.
     */

    /**
     * Refresh the back-buffer -- either allocate it, shift the previous
     * frame's pixels (delta update), or do a full repaint.
     *
     * @param newOriginX X origin of the visible viewport
     * @param newOriginY Y origin
     * @param requestedWidth desired buffer width
     * @param requestedHeight desired buffer height
     * @return the pixel buffer
     */
    private int[] refreshBuffer(int newOriginX, int newOriginY, int requestedWidth, int requestedHeight) {
        // The buffer is shared; invalidate it when another instance rendered last.
        if (this != lastOwner) {
            bufferValid = false;
            lastOwner = this;
        }
        // Move negative origins into the positive range.
        while (newOriginX < 0) {
            newOriginX += (mapCols - 1) * cellSize + 1;
        }
        while (newOriginY < 0) {
            newOriginY += (mapRows - 1) * cellSize + 1;
        }
        synchronized (this) {
            // --- Reallocate the back-buffer when its size changes ---
            if (bufferWidth != requestedWidth || bufferHeight != requestedHeight) {
                pixelBuffer = null;
                bufferWidth = requestedWidth;
                bufferHeight = requestedHeight;
                bufferValid = false;
                // Each pixel is one 4-byte int.
                ResourceCache.bytesCached = bufferWidth * bufferHeight * 4;
                // A width or height of 1 or less leaves pixelBuffer null, so no rendering happens
                // and null is returned.
                if (bufferWidth > 1 && bufferHeight > 1) {
                    pixelBuffer = new int[bufferWidth * bufferHeight];
                }
            }
            if (pixelBuffer != null) {
                // --- Delta path -- shift existing pixels by the origin change ---
                int dx = newOriginX - bufferOriginX;
                int dy = newOriginY - bufferOriginY;
                // The old pixels can only be reused when the move is no larger than the buffer.
                // Otherwise the whole buffer is repainted.
                if (bufferValid && Math.abs(dx) <= bufferWidth && Math.abs(dy) <= bufferHeight) {
                    // The horizontal and vertical shift are combined into one linear shift of the
                    // row-major buffer. For example, width 100 with dx 3 and dy 2 gives a shift of
                    // 203.
                    int pixelShift = bufferWidth * dy + dx;
                    if (pixelShift > 0) {
                        System.arraycopy(pixelBuffer, pixelShift, pixelBuffer, 0, bufferWidth * bufferHeight - pixelShift);
                    } else {
                        System.arraycopy(pixelBuffer, 0, pixelBuffer, -pixelShift, pixelShift + bufferWidth * bufferHeight);
                    }
                    bufferOriginX = newOriginX;
                    bufferOriginY = newOriginY;
                    // Paint only the exposed bands.
                    if (dx > 0) {
                        renderRegion(bufferWidth + newOriginX - dx, newOriginY, dx, bufferHeight);
                        if (dy > 0) {
                            renderRegion(newOriginX, newOriginY + bufferHeight - dy, bufferWidth - dx, dy);
                        } else if (dy < 0) {
                            renderRegion(newOriginX, newOriginY, bufferWidth - dx, -dy);
                        }
                    } else if (dx < 0) {
                        renderRegion(newOriginX, newOriginY, -dx, bufferHeight);
                        if (dy > 0) {
                            renderRegion(newOriginX - dx, newOriginY + bufferHeight - dy, dx + bufferWidth, dy);
                        } else if (dy < 0) {
                            renderRegion(newOriginX - dx, newOriginY, dx + bufferWidth, -dy);
                        }
                    } else if (dy > 0) {
                        renderRegion(newOriginX, newOriginY + bufferHeight - dy, bufferWidth, dy);
                    } else if (dy < 0) {
                        renderRegion(newOriginX, newOriginY, bufferWidth, -dy);
                    }
                } else {
                    // --- Full repaint -- delta too large or buffer invalid ---
                    bufferOriginX = newOriginX;
                    bufferOriginY = newOriginY;
                    renderRegion(bufferOriginX, bufferOriginY, bufferWidth, bufferHeight);
                }
                // The buffer is marked valid only after the new origin and pixels are in place.
                bufferValid = true;
            }
        }
        return pixelBuffer;
    }

    /** Non-negative remainder of {@code a / b}. */
    private static int wrapIndex(int a, int b) {
        // For example, wrapIndex(-3, 10) gives 7, where Java's % would give -3. b must be nonzero.
        int remainder = a % b;
        return remainder < 0 ? remainder + b : remainder;
    }

    /**
     * Parse a map file: a format byte, the sector size (cols << 8 | rows),
     * then the cell data (format 0 and 2) or the layer entry tables and the
     * encoded terrain (format 1).
     *
     * @throws IOException from the underlying stream
     */
    private void readMapData(ObjectReader reader) throws IOException {
        synchronized (this) {
            byte fmt = reader.readByte();

            if (fmt == 0 || fmt == 2) {
                // Format 2 carries the base element data first.
                if (fmt == 2) {
                    super.read(reader);
                }
                char packed = reader.readChar();
                // The high byte is the column count and the low byte is the row count. For
                // example, 0x2010 gives 32 columns by 16 rows.
                allocateCells(packed >> 8, packed & 255);
                // The cells, like format 1's terrain, are only kept for the in-memory renderer.
                if (useMemMap) {
                    for (int row = 0; row < mapRows; ++row) {
                        for (int col = 0; col < mapCols; ++col) {
                            int cellCode = reader.readChar();
                            // Bits 8..13 = height, bits 14..15 = texture id.
                            cells[row][col].height = (byte) (cellCode >>> 8 & 0x3F);
                            cells[row][col].texture = (byte) (cellCode >>> 14 & 3);
                        }
                    }
                }
            }
            // --- Format with per-layer entry tables ---
            else if (fmt == 1) {
                char packed = reader.readChar();
                allocateCells(packed >> 8, packed & 255);

                // One entry table per layer (4 layers total).
                for (int layer = 0; layer < 4; ++layer) {
                    char entryCount = reader.readChar();
                    if (entryCount != '\0') {
                        layerCells[layer] = new Cell[entryCount];
                        // Entry payload = (x << 8) | y; the entry index is kept as entryIndex.
                        for (int i = 0; i < entryCount; ++i) {
                            char entryCode = reader.readChar();
                            // For example, entry code 0x0305 gives x 3 and y 5. entryIndex is the
                            // entry's original index into the layer table, and it is kept so the
                            // entry can still be found after sorting.
                            layerCells[layer][i] = new Cell((byte) (entryCode >>> 8), (byte) (entryCode & 255), (char) i);
                        }
                    } else {
                        layerCells[layer] = null;
                    }
                }

                // --- Sort each layer's entries by (y << 8) + x, low to high ---
                // The painter relies on this for back-to-front draw order.
                for (int layer = 0; layer < 4; ++layer) {
                    Cell[] entries = layerCells[layer];
                    if (entries == null) {
                        continue;
                    }
                    int entryCount = entries.length;
                    for (int i = 0; i < entryCount; ++i) {
                        int keyI = (entries[i].y << 8) + entries[i].x;
                        int j = i + 1;
                        while (j < entryCount) {
                            int keyJ = (entries[j].y << 8) + entries[j].x;
                            if (keyJ < keyI) {
                                Cell swapTmp = entries[i];
                                entries[i] = entries[j];
                                entries[j] = swapTmp;
                                keyI = keyJ;
                            }
                            ++j;
                        }
                    }
                }

                // --- Terrain data, only kept for the in-memory renderer ---
                if (useMemMap) {
                    int totalCells = mapCols * mapRows;
                    int idx = 0;
                    // Run-length coded texture ids: byte = (id << 6) | (count - 1).
                    while (idx < totalCells) {
                        int runByte = reader.readUnsignedByte();
                        // For example, byte 0x85 gives texture id 2 repeated over 6 cells. A run
                        // can reach past the last cell only if the data is malformed.
                        int textureId = runByte >>> 6;
                        int count = (runByte & 0x3F) + 1;
                        for (int k = 0; k < count; ++k) {
                            cells[idx / mapCols][idx % mapCols].texture = (byte) textureId;
                            ++idx;
                        }
                    }

                    // --- Delta-coded heights: first row, first column, then the rest ---
                    cells[0][0].height = (byte) reader.readBits(6);
                    for (int x = 1; x < mapCols; ++x) {
                        // First row -- predicted from the left neighbour.
                        cells[0][x].height = (byte) readHeight(reader, cells[0][x - 1].height);
                    }
                    // Column 0 (rows ≥ 1) -- predicted from the cell above.
                    for (int y = 1; y < mapRows; ++y) {
                        cells[y][0].height = (byte) readHeight(reader, cells[y - 1][0].height);
                    }
                    // Remaining grid -- average of above and left neighbour is the predictor.
                    for (int y = 1; y < mapRows; ++y) {
                        for (int x = 1; x < mapCols; ++x) {
                            cells[y][x].height = (byte) readHeight(reader, (cells[y - 1][x].height + cells[y][x - 1].height) / 2);
                        }
                    }
                    // This drops any leftover bits in the partial byte, so that the next read
                    // starts on a byte boundary.
                    reader.resetBits();
                }
            } else {
                ErrorReporter.reportMessage(this, "Неизвестная версия файла:" + fmt);
            }

            updateShading();
            return;
        }
    }

    /**
     * Recompute the per-cell shading from each quad's slope and a fixed light
     * vector.  Only runs when {@code useMemMap} is set.
     */
    private void updateShading() {
        if (useMemMap) {
            // This is a fixed light vector pointing mostly down the z axis. It is normalised so
            // that the dot product stays within -1..1.
            Vec3 light = new Vec3(-0.1f, -0.2f, -1f);
            light.normalize();

            int maxTileX = mapCols - 1;
            int maxTileY = mapRows - 1;

            // --- Interior quads ---
            for (int y = 0; y < maxTileY; ++y) {
                for (int x = 0; x < maxTileX; ++x) {
                    float shade = computeShade(cells[y][x], cells[y][x + 1], cells[y + 1][x], light);
                    // The squared dot product, times 255 and minus 128, fits a signed byte. A
                    // fully lit quad (shade 1) stores 127, and a quad with shade 0 stores -128.
                    cells[y][x].shade = (byte) (shade * shade * 255.0f + -128.0f);
                }
            }
            // --- Last row -- wraps to row 0 ---
            for (int x = 0; x < maxTileX; ++x) {
                float shade = computeShade(cells[maxTileY][x], cells[maxTileY][x + 1], cells[0][x], light);
                cells[maxTileY][x].shade = (byte) (shade * shade * 255.0f + -128.0f);
            }
            // --- Last column -- wraps to column 0 ---
            for (int y = 0; y < maxTileY; ++y) {
                float shade = computeShade(cells[y][maxTileX], cells[y][0], cells[y + 1][maxTileX], light);
                cells[y][maxTileX].shade = (byte) (shade * shade * 255.0f + -128.0f);
            }
            // --- Last corner -- wraps in both directions ---
            float shade = computeShade(cells[maxTileY][maxTileX], cells[maxTileY][0], cells[0][maxTileX], light);
            cells[maxTileY][maxTileX].shade = (byte) (shade * shade * 255.0f + -128.0f);
            return;
        }
    }

    /**
     * Set the sector size, put the focus on its center and allocate the cell grid.
     *
     * @param cols sector width in cells
     * @param rows sector height in cells
     */
    private void allocateCells(int cols, int rows) {
        try {
            mapCols = cols;
            mapRows = rows;
            // The focus starts at the centre cell. A 32 by 16 sector gives (16, 8).
            focusX = mapCols >> 1;
            focusY = mapRows >> 1;

            if (useMemMap) {
                cells = null;
                // Record the grid size in the resource cache.
                ResourceCache.bytesLoaded = mapRows * mapCols * 3;
                // This makes a rectangular grid of mapRows by mapCols, and every cell then
                // receives its own Triple.
                int[] sizes = {mapRows, mapCols};
                cells = (Triple[][]) Array.newInstance(Triple.class, sizes);
                for (int y = 0; y < mapRows; ++y) {
                    for (int x = 0; x < mapCols; ++x) {
                        cells[y][x] = new Triple();
                    }
                }
                return;
            }
        } catch (Exception e) {
            ErrorReporter.reportWithMessage(this, e, "MemMap");
        }
    }

    /**
     * Paint a rectangular map region into the back-buffer, cell by cell.
     *
     * <p>Each cell column is stretched between the heights of its corners; the
     * four corner textures and shades are blended with 64-step bilinear weights.
     * The {@code 0xff00ff} mask lets two channels be multiplied in one int.
     *
     * @param startX map X
     * @param startY map Y
     * @param w      width
     * @param h      height
     */
    private void renderRegion(int startX, int startY, int w, int h) {
        // End bounds -- extra rows below cover cells raised into the region.
        int endX = startX + w + cellSize;
        // Heights are 6-bit values, so they reach up to 63 pixels. Five extra cell rows below the
        // region bring in cells that are raised up into it: 63 / 16 is under 4 cells.
        int endY = startY + h + cellSize * 5;

        int originX = bufferOriginX + startX % cellSize;
        int originY = bufferOriginY + startY % cellSize;
        int clipMaxX = startX + w;

        for (int y0 = startY; y0 < endY; y0 += cellSize) {
            int cellRow = y0 / cellSize;
            int rowInBuffer = y0 - originY;
            for (int x0 = startX; x0 < endX; x0 += cellSize) {
                int cellCol = x0 / cellSize;
                int colInBuffer = x0 - originX;
                if (colInBuffer < bufferWidth) {
                    // The requested region in buffer coordinates.
                    int clipLeft = startX - bufferOriginX;
                    int clipRight = clipMaxX - bufferOriginX;
                    int clipTop = startY - bufferOriginY;
                    int clipBottom = startY + h - bufferOriginY;
                    int offsetInBuffer = bufferWidth * rowInBuffer + colInBuffer;

                    // --- Column range of this cell inside the region ---
                    int xLoop;
                    if (colInBuffer < clipLeft) {
                        xLoop = clipLeft - colInBuffer;
                    } else {
                        xLoop = 0;
                    }
                    int xMax = colInBuffer + cellSize > clipRight ? cellSize - (colInBuffer + cellSize - clipRight) : cellSize;

                    // --- Pixel index range that may be written ---
                    int bufStart = clipLeft + clipTop * bufferWidth;
                    if (bufStart < 0) {
                        bufStart = 0;
                    }
                    int bufEnd = clipRight + bufferWidth * clipBottom;
                    if (bufEnd > pixelBuffer.length) {
                        bufEnd = pixelBuffer.length;
                    }

                    if (cellCol < 0) {
                        cellCol = -cellCol;
                    }
                    int tileDistY;
                    if (cellRow < 0) {
                        tileDistY = -cellRow;
                    } else {
                        tileDistY = cellRow;
                    }
                    // Texel ranges covered by this cell.
                    int texTopY = (tileDistY << cellShift << 1) % textureSize;
                    int texBottomY = ((tileDistY + 1 << cellShift << 1) - 1) % textureSize;
                    int texLeftX = (cellCol << cellShift) % textureSize;
                    int texRightX = ((cellCol + 1 << cellShift) - 1) % textureSize;

                    // Cell indices wrap around the sector. A cell in the last column blends with
                    // column 0, and the last row blends with row 0.
                    int tileX = cellCol % mapCols;
                    int tileY = tileDistY % mapRows;
                    int tileNextX = (tileX + 1) % mapCols;
                    int tileNextY = (tileY + 1) % mapRows;
                    int blendShift = cellShift + 6;
                    int weightShift = blendShift - 8;

                    Triple nwCell = cells[tileY][tileX];
                    Triple neCell = cells[tileY][tileNextX];
                    Triple swCell = cells[tileNextY][tileX];
                    Triple seCell = cells[tileNextY][tileNextX];

                    // --- Screen offsets of the corners and their slopes across the cell (16.16) ---
                    int nwZ = -nwCell.height;
                    int neZ = -neCell.height;
                    int swZ = cellSize - swCell.height;
                    int seZ = cellSize - seCell.height;
                    // These are 16.16 fixed-point steps across cellSize - 1 pixel columns. If neZ
                    // - nwZ is 4 and cellSize is 16, the top edge moves 4/15 of a pixel per
                    // column.
                    int slopeTop = (neZ - nwZ << 16) / (cellSize - 1);
                    int slopeBottom = (seZ - swZ << 16) / (cellSize - 1);

                    // Textures of the four corners.
                    int[][] nwTex = tileTextures[nwCell.texture];
                    int[][] neTex = tileTextures[neCell.texture];
                    int[][] swTex = tileTextures[swCell.texture];
                    int[][] seTex = tileTextures[seCell.texture];

                    // Corner shades moved into 0..255.
                    int nwShade = nwCell.shade + 128;
                    int neShade = neCell.shade + 128;
                    int swShade = swCell.shade + 128;
                    int seShade = seCell.shade + 128;

                    // --- One pixel column at a time ---
                    for (; xLoop < xMax; ++xLoop) {
                        int curNW = (slopeTop * xLoop >> 16) + nwZ;
                        int curSW = (slopeBottom * xLoop >> 16) + swZ;
                        int rowDivisor = curSW - curNW;
                        int invX = cellSize - xLoop;
                        int pixelOffsetInRow = offsetInBuffer + xLoop;

                        int yLoop = 0;
                        for (; curNW < curSW; ++curNW, ++yLoop) {
                            // Skip pixels above the writable range.
                            int pixelOffset = bufferWidth * curNW + pixelOffsetInRow;
                            if (pixelOffset < bufStart) {
                                continue;
                            }
                            if (pixelOffset >= bufEnd) {
                                break;
                            }

                            // --- Bilinear weights (64 steps vertically) ---
                            int t = (yLoop << 6) / rowDivisor;
                            int negT = 64 - t;
                            int w00 = negT * invX;
                            int w01 = negT * xLoop;
                            int w10 = t * invX;
                            int w11 = t * xLoop;

                            // The four w weights always sum to 64 * cellSize, which is 1 <<
                            // blendShift. With cellSize 16 that is 1024, so ">>> blendShift" turns
                            // each sum into a weighted average.
                            int texX = (w00 + w10) * texLeftX + (w01 + w11) * texRightX >>> blendShift;
                            int texY = (w00 + w01) * texTopY + (w10 + w11) * texBottomY >>> blendShift;
                            int shadeSample = w00 * nwShade + w01 * neShade + w10 * swShade + w11 * seShade >>> blendShift;
                            // weightShift is blendShift - 8, so these four weights sum to 256.
                            // With cellSize 16 each w is shifted right by 2.
                            int k00 = w00 >>> weightShift;
                            int k01 = w01 >>> weightShift;
                            int k10 = w10 >>> weightShift;
                            int k11 = w11 >>> weightShift;

                            int p1 = nwTex[texY][texX];
                            int p2 = neTex[texY][texX];
                            int p3 = swTex[texY][texX];
                            int p4 = seTex[texY][texX];

                            // Two colour channels are blended in one multiply: 0xff00ff keeps red
                            // and blue in separate 16-bit lanes and 0xff00 keeps green alone. The
                            // k weights sum to 256, so the first >>> 8 normalises the texture mix.
                            // Multiplying by shadeSample (0..255) and the final >>> 8 then darken
                            // the pixel by its shade.
                            pixelBuffer[pixelOffset] =
                                ((k11 * (0xff00 & p4)
                                    + (k01 * (0xff00 & p2) + k00 * (p1 & 0xff00) + (0xff00 & p3) * k10) >>> 8)
                                    * shadeSample & 0xff0000 | ~0xff00ff & (((0xff00ff & p1) * k00 + (0xff00ff & p2) * k01
                                    + (0xff00ff & p3) * k10 + (0xff00ff & p4) * k11 & ~0xff00ff) >>> 8) * shadeSample)
                                    >>> 8;
                        }
                    }
                }
            }
        }
    }

    /* =================== Scroll / view maintenance ============================== */

    /**
     * Recompute the visible tile count; when it changes, re-center the view on
     * the focus cell.
     */
    private void updateView() {
        // A view smaller than one cell is raised to one cell, so the tile counts are always at
        // least 2.
        if (width < cellSize) {
            width = cellSize;
        }
        if (height < cellSize) {
            height = cellSize;
        }
        // One extra tile covers the partial tile at the edge.
        int viewW = (width >>> cellShift) + 1;
        int viewH = (height >>> cellShift) + 1;
        if (viewTilesX != viewW || viewTilesY != viewH) {
            viewTilesX = viewW;
            viewTilesY = viewH;
            viewPixelWidth = viewTilesX << cellShift;
            viewPixelHeight = viewTilesY << cellShift;
            // Center the map on the focus cell.
            scrollX = offsetX = (width >> 1) - (focusX << cellShift) + 4;
            scrollY = offsetY = (height >> 1) - (focusY << cellShift) + 2;
        }
    }

    /* =================== Message handling ====================================== */

    /**
     * Message dispatcher -- paint, resize, mouse, scrolling and sector loading.
     */
    @Override
    public final synchronized void handle(Widget widget) {
        // The post-processing runnable always runs, in the finally block below, even when handling
        // throws.
        Runnable post = widget.attachPadded(this);
        try {
            // On paint, apply the target scroll offsets.
            if (widget.subtype == Codes.codePaint) {
                // Target offsets take effect only on paint. Moves change offsetX and offsetY, and
                // the view follows on the next paint.
                scrollX = offsetX;
                scrollY = offsetY;
            }
            // Shift the message coordinates by the scroll offset.
            widget.translate(scrollX, scrollY);

            // --- Re-center on the sector ---
            if (widget.typeId == nameCode && widget.subtype == Codes.codeCurReset) {
                focusX = mapCols >> 1;
                focusY = mapRows >> 1;
                scrollX = offsetX = (this.width >> 1) - (focusX << cellShift) + 4;
                scrollY = offsetY = (height >> 1) - (focusY << cellShift) + 2;
            }

            try {
                // --- Inbound sector or entry update ---
                if (widget.subtype == sectorLoadCode) {
                    try {
                        if (multiSector && widget.payload instanceof ItemList) {
                            // --- [0] = sector key, [1] = ObjectGroup ---
                            ItemList params = (ItemList) widget.payload;
                            // The first getItem(0) is discarded; the key is read by the next call.
                            params.getItem(0);
                            IntValue sectorKey = (IntValue) params.getItem(0);
                            // Clearing the pending mark lets a sector that goes missing be
                            // requested again.
                            pendingSectors.remove(sectorKey);
                            sectorCache.remove(sectorKey);
                            sectorCache.put(sectorKey, (ObjectGroup) params.getItem(1));
                        } else if (!multiSector && widget.payload instanceof ItemList) {
                            // --- [0] = entry, [1] = layer, [2] = entry index ---
                            ItemList params = (ItemList) widget.payload;
                            Persistable entry = params.getItem(0);
                            if (entry instanceof ObjectEntry) {
                                IntValue layerIndex = (IntValue) params.getItem(1);
                                IntValue entryIndex = (IntValue) params.getItem(2);
                                sector.layers[layerIndex.value].entries[entryIndex.value] = (ObjectEntry) entry;
                            } else {
                                ErrorReporter.reportMessage(this, "Неверные параметры сообщения ");
                            }
                        } else if (!multiSector && widget.payload instanceof ObjectGroup) {
                            // --- Whole single sector ---
                            sector = (ObjectGroup) widget.payload;
                            loadSectorTiles(sector);
                        } else {
                            ErrorReporter.reportMessage(this, "Неверные параметры сообщения должно быть [D_Int;D_MapSector] или D_MapSector. cParametres="
                                + ErrorReporter.describe(widget.payload));
                        }
                    } catch (Exception e) {
                        ErrorReporter.reportWithMessage(this, e, "Ошибка.");
                    }

                    // Each inbound update ends one request. The counter never drops below zero, so
                    // extra replies cannot hide the next request.
                    GameMain.pendingRequests--;
                    if (GameMain.pendingRequests < 0) {
                        GameMain.pendingRequests = 0;
                    }
                }
                // --- Click: send the focus cell unless a request is pending ---
                else if (widget.subtype == Codes.codeMouseClick) {
                    // Only one focus request may be outstanding. The loading gear is shown until
                    // the counter returns to zero.
                    if (GameMain.pendingRequests == 0) {
                        GameMain.pendingRequests++;
                        Widget.serverSender.handle(new Widget(ownerId, sectorViewCode, new Dimensions(focusX, focusY)));
                    }
                }
                // --- Reply with the focus cell ---
                else if (widget.subtype == Codes.codeMsnrs) {
                    widget.result = new Dimensions(focusX, focusY);
                }
                // --- Mouse press: move the focus to the pressed cell ---
                else if (widget.subtype == Codes.codeMouseDown) {
                    if (widget.payload != null) {
                        if (widget.host != null) {
                            // The pressed point plus 8 (half a cell) is rounded to the nearest
                            // cell.
                            focusX = widget.pointerX() + 8 >> cellShift;
                            focusY = widget.pointerY() + 8 >> cellShift;
                        }
                        if (sectorLeaveCode != Codes.codeEmpty) {
                            // Too far from any entry: report the quadrant and jump by half a sector.
                            if (snapToNearestTile() > 2) {
                                if (wrapIndex(focusY, mapRows) < mapRows / 2) {
                                    if (wrapIndex(focusX, mapCols) < mapCols / 2) {
                                        focusX += 18;
                                        focusY += 9;
                                        Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(0)));
                                    } else {
                                        focusX -= 18;
                                        focusY += 9;
                                        Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(1)));
                                    }
                                } else if (wrapIndex(focusX, mapCols) < mapCols / 2) {
                                    focusX += 18;
                                    focusY -= 9;
                                    Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(2)));
                                } else {
                                    focusX -= 18;
                                    focusY -= 9;
                                    Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(3)));
                                }
                                // Re-center on the new focus.
                                scrollX = offsetX = (this.width >> 1) - (focusX << cellShift);
                                scrollY = offsetY = (height >> 1) - (focusY << cellShift);
                            }
                        } else {
                            snapToNearestTile();
                        }
                    }
                }
                else if (widget.subtype == Codes.codeMousePos) {
                    widget.result = Codes.codeTypeTwo;
                }
                // --- Paint ---
                else if (widget.subtype == Codes.codePaint) {
                    ClipStack g = (ClipStack) widget.payload;
                    updateView();

                    if (useMemMap) {
                        // Fill the buffer with the translation removed.
                        int oldTx = g.getTranslateX();
                        int oldTy = g.getTranslateY();
                        g.translate(-oldTx, -oldTy);
                        // The buffer is filled with no translation in effect, and the previous
                        // translation is restored right after.
                        refreshBuffer(-scrollX, -scrollY, this.width + 8, height + 6);
                        g.translate(oldTx, oldTy);
                    }

                    // Visible column/row range with 2 cells of padding.
                    int firstCol = -scrollX / cellSize - 2;
                    int firstRow = -scrollY / cellSize - 2;
                    paintTiles(widget, g, firstCol, viewTilesX + firstCol + 4, firstRow, viewTilesY + firstRow + 4);
                    g.drawImageCentered(hoverImage, focusX << cellShift, focusY << cellShift);

                    // --- Loading gear while a request is pending ---
                    if (GameMain.pendingRequests > 0) {
                        // The gear switches frames every 225 ms.
                        g.drawImageCentered(gearSprites[clock.getTimeSinceLap() / 225 % 2], this.width / 2 - scrollX, height / 2 - scrollY);
                    }
                }
                // --- Resize: take the new size and the scroll limits ---
                else if (widget.subtype == Codes.codeAll) {
                    if (widget.host != null) {
                        this.width = computeAlignedWidth(widget);
                        height = computeAlignedHeight(widget) - 2;
                        updateView();
                        // These are zero or negative: the furthest the map may scroll before its
                        // far edge enters the view.
                        minOffsetX = viewPixelWidth - (mapCols << cellShift);
                        minOffsetY = viewPixelHeight - (mapRows << cellShift);
                        if (minOffsetX > 0) {
                            minOffsetX = 0;
                        }
                        if (minOffsetY > 0) {
                            minOffsetY = 0;
                        }
                    } else {
                        ErrorReporter.reportMessage(this, "xcP.cEB==null");
                    }
                }
                // --- Movement: direction bits or a drag delta ---
                else if (widget.subtype == Codes.codeMouseMove || widget.subtype == Codes.codeMouseMoveInit) {
                    if (widget.payload instanceof ByteValue) {
                        byte directions = ((ByteValue) widget.payload).value;
                        boolean left = (directions & 1) > 0;
                        boolean right = (directions & 2) > 0;
                        boolean up = (directions & 4) > 0;
                        boolean down = (directions & 8) > 0;
                        // Each direction moves the focus by 2 columns and 1 row, one diagonal step
                        // on the isometric grid. Only the first pressed bit counts.
                        if (right) {
                            focusX += 2;
                            focusY--;
                        } else if (left) {
                            focusX -= 2;
                            focusY++;
                        } else if (up) {
                            focusX -= 2;
                            focusY--;
                        } else if (down) {
                            focusX += 2;
                            focusY++;
                        }
                        if (sectorLeaveCode != Codes.codeEmpty) {
                            // Too far from any entry: report the direction and jump by half a sector.
                            if (snapToNearestTile() > 2) {
                                // Each direction sends its own code and jumps the focus by 18 by 9
                                // cells back across the sector.
                                if (left) {
                                    Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(2)));
                                    focusX += 18;
                                    focusY -= 9;
                                } else if (right) {
                                    Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(1)));
                                    focusX -= 18;
                                    focusY += 9;
                                } else if (up) {
                                    Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(0)));
                                    focusX += 18;
                                    focusY += 9;
                                } else if (down) {
                                    Widget.serverSender.handle(new Widget(ownerId, sectorLeaveCode, new IntValue(3)));
                                    focusX -= 18;
                                    focusY -= 9;
                                }
                            }
                        } else {
                            snapToNearestTile();
                        }
                        offsetX = (this.width >> 1) - (focusX << cellShift) + 4;
                        offsetY = (height >> 1) - (focusY << cellShift) + 2;
                    } else if (widget.payload instanceof Dimensions) {
                        Dimensions delta = (Dimensions) widget.payload;
                        offsetX += delta.width;
                        offsetY = delta.height + offsetY;
                    }
                    // --- Keep scroll and focus inside the map ---
                    if (!multiSector) {
                        if (offsetX > 0) {
                            offsetX = 0;
                        }
                        if (offsetY > 0) {
                            offsetY = 0;
                        }
                        if (offsetX < minOffsetX) {
                            offsetX = minOffsetX;
                        }
                        if (offsetY < minOffsetY) {
                            offsetY = minOffsetY;
                        }
                        // The focus may reach mapCols * sectorCountX, which is one past the last
                        // cell index.
                        int maxFocusX = mapCols * sectorCountX;
                        int maxFocusY = mapRows * sectorCountY;
                        if (focusX < 0) {
                            focusX = 0;
                        }
                        if (focusY < 0) {
                            focusY = 0;
                        }
                        if (focusX > maxFocusX) {
                            focusX = maxFocusX;
                        }
                        if (focusY > maxFocusY) {
                            focusY = maxFocusY;
                        }
                    }
                    // A drag applies the new offsets at once.
                    if (widget.payload instanceof Dimensions) {
                        // The message is moved back by the old offset and then forward by the new
                        // one. The final restore then subtracts the right amount.
                        widget.translate(-scrollX, -scrollY);
                        try {
                            scrollX = offsetX;
                            scrollY = offsetY;
                        } finally {
                            widget.translate(scrollX, scrollY);
                        }
                    }
                    widget.result = Codes.codeTypeTwo;
                }
            } finally {
                // Restore the message coordinates.
                widget.translate(-scrollX, -scrollY);
            }
        } catch (Exception e) {
            ErrorReporter.reportWithMessage(this, e, "Paint");
        } finally {
            if (post != null) {
                post.run();
            }
        }
        super.handle(widget);
    }

    /**
     * Find the layer entry nearest to the focus cell and move the focus onto
     * it when it lies within distance 2.
     *
     * @return the squared distance to the nearest entry (100000 when there is none)
     */
    private int snapToNearestTile() {
        // --- Sector index and position inside the sector ---
        int sectorX = focusX / mapCols;
        int sectorY = focusY / mapRows;
        int wrappedX = wrapIndex(focusX, mapCols);
        int wrappedY = wrapIndex(focusY, mapRows);

        // 100000 is the result when no layer has entries. It is larger than any distance inside a
        // 256 by 256 sector, so any entry replaces it.
        int bestDist = 100000;
        byte bestTileX = 0;
        byte bestTileY = 0;
        for (int layer = 0; layer < layerCells.length; ++layer) {
            if (layerCells[layer] == null) continue;
            for (int i = 0; i < layerCells[layer].length; ++i) {
                int diffX = wrappedX - layerCells[layer][i].x;
                int diffY = wrappedY - layerCells[layer][i].y;
                int dist = diffX * diffX + diffY * diffY;
                if (dist < bestDist) {
                    bestTileX = layerCells[layer][i].x;
                    bestTileY = layerCells[layer][i].y;
                    bestDist = dist;
                }
            }
        }
        // The snap keeps the sector index and replaces only the position inside the sector.
        if (bestDist <= 2) {
            focusX = sectorX * mapCols + bestTileX;
            focusY = mapRows * sectorY + bestTileY;
        }
        return bestDist;
    }

    /* =================== Persistable I/O ======================================== */

    /**
     * Save the map settings; the stored ints are written as shorts biased by -32768.
     */
    @Override
    public final void write(ObjectWriter out) throws IOException {
        // The name code exists only from stream version 25 on. read checks the same version, so
        // both sides stay aligned.
        if (out.version >= 25) {
            out.writeInt(nameCode);
        }
        out.writeBoolean(multiSector);
        // Values are biased by -32768 to fit a signed short, and read adds 32768 back. A stored 0
        // is written as -32768, and 0..65535 round-trips.
        out.writeShort(viewLeft - 32768);
        out.writeShort(viewTop - 32768);
        out.writeShort(sectorCountX - 32768);
        out.writeShort(sectorCountY - 32768);
        out.writeString(mapName);
        out.writeInt(ownerId);
        out.writeInt(sectorLoadCode);
        out.writeInt(sectorRequestCode);
        out.writeInt(auxCode);
        out.writeInt(sectorViewCode);
        out.writeInt(sectorLeaveCode);
        // --- Single sector, preceded by a presence flag ---
        if (sector != null) {
            out.writeBoolean(true);
            sector.write(out);
        } else {
            out.writeBoolean(false);
        }
    }

    /**
     * Load the map settings, then the map file named by {@code mapName} and the
     * optional single sector.
     */
    @Override
    public final void read(ObjectReader in) throws IOException {
        if (in.version >= 25) {
            nameCode = in.readInt();
        }
        multiSector = in.readBoolean();
        viewLeft = in.readShort() - -32768;
        viewTop = in.readShort() - -32768;
        sectorCountX = in.readShort() - -32768;
        sectorCountY = in.readShort() - -32768;
        mapName = in.readString();
        ownerId = in.readInt();
        sectorLoadCode = in.readInt();
        sectorRequestCode = in.readInt();
        auxCode = in.readInt();
        sectorViewCode = in.readInt();
        sectorLeaveCode = in.readInt();
        // The first character of mapName is always replaced by '/' to form the resource path.
        // mapName must not be empty.
        InputStream mapStream = AssetLoader.open("/" + mapName.substring(1));
        ObjectReader mapReader = new ObjectReader(mapStream, (byte) 28);
        // The map file fixes the sector size and the layer entries before the sector itself is
        // read.
        try {
            readMapData(mapReader);
        } finally {
            mapStream.close();
        }
        if (in.readBoolean()) {
            sector = new ObjectGroup();
            sector.read(in);
            // Layer 3 comes from its own file.
            loadSectorTiles(sector);
        }
    }

    @Override
    public final String toString() {
        return "CLASS{40}";
    }
}
