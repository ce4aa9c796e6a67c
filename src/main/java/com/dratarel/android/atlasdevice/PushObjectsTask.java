/*
 * Pushes a byte image to the device, erasing and rewriting only the sectors whose SHA-1 differs
 * from the hash the device reports. Each step method ends by passing the name of the following
 * step to next(), or waits for an observer callback. begin asks for the version, checkVersion
 * requests the update lock, and checkLock goes on only if this channel owns that lock. Sector
 * hashes are then fetched up to ten at a time, differing sectors are erased up to ten at a time,
 * and their pages are written one 256-byte page per step. After writing, every hash is fetched
 * again for verify, which commits only on a full match; complete then releases the lock and
 * reports to the delegate.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDCrypto;
import com.jalnovel.fireflydevice.FDExecutor;
import com.jalnovel.fireflydevice.FDFireflyDeviceLogger;
import com.jalnovel.fireflydevice.FDFireflyIce;
import com.jalnovel.fireflydevice.FDFireflyIceChannel;
import com.jalnovel.fireflydevice.FDFireflyIceCoder;
import com.jalnovel.fireflydevice.FDFireflyIceLock;
import com.jalnovel.fireflydevice.FDFireflyIceTaskSteps;
import com.jalnovel.fireflydevice.FDFireflyIceVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushObjectsTask extends FDFireflyIceTaskSteps implements AtlasDevice.Observer
{
    /**
     * Optional; progress and completion are reported only when it is non-null.
     */
    public Delegate delegate;

    public int address;
    public byte[] data;

    /**
     * Grows by pageSize for each page written; begin does not reset it.
     */
    public int totalBytesSent;
    /**
     * Last whole percent logged by writeNextPage, so each percent is logged once per change.
     */
    public int lastProgressPercent;

    /**
     * Sectors and pages whose local hash differs from the device's. They are null until the first
     * comparison, and getSomeSectors uses that null to tell the first hash round from the verify
     * round.
     */
    public List<Number> updateSectors;
    public List<Number> updatePages;
    /**
     * Copies of the first round's update lists; invalidPages stays fixed and is the denominator
     * for write progress while updatePages shrinks.
     */
    public List<Number> invalidSectors;
    public List<Number> invalidPages;
    /**
     * Sector indices whose hashes are still to be requested; batches are taken from the front.
     */
    public List<Number> getSectors;
    public List<Number> usedSectors;
    /**
     * Erase requests still to be sent.
     */
    public List<Region> eraseRegions;
    /**
     * Device hashes in arrival order; checkSectorHashes expects entry i to describe sector i.
     */
    public List<RegionData> sectorHashes;

    public FDFireflyIceVersion version;
    public FDFireflyIceLock lock;

    /**
     * pagesPerSector comes from integer division, so writing a sector as that many pages covers
     * the whole sector only when sectorSize is a multiple of pageSize.
     */
    public int pageSize, sectorSize, pagesPerSector;

    public interface Delegate
    {
        public void pushObjectsTaskProgress(PushObjectsTask pushObjectsTask, float progress);
        public void pushObjectsTaskComplete(PushObjectsTask pushObjectsTask, boolean isUpToDate);
    }

    public PushObjectsTask() {
        priority = -50;
        pageSize = 256;
        sectorSize = AtlasObject.SECTOR_SIZE;
        pagesPerSector = sectorSize / pageSize;
    }

    /**
     * Must be called before the task starts, because the hash and write steps read this.data. With
     * a 4096-byte sector, for example, 5000 bytes round up to (5000 + 4095) / 4096 = 2 sectors, or
     * 8192 bytes, and the last 3192 bytes stay zero. Empty input gives zero sectors and goes
     * straight to commit.
     */
    public void setData(byte[] data) {
        // Pad to a whole number of sectors.
        this.data = new byte[(data.length + sectorSize - 1) / sectorSize * sectorSize];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    /**
     * Starting and resuming both restart from begin, so a resumed push reads the version and lock
     * again and recompares every sector instead of continuing mid-write.
     */
    @Override
    public void executorTaskStarted(FDExecutor executor) {
        super.executorTaskStarted(executor);
        begin();
    }

    @Override
    public void executorTaskResumed(FDExecutor executor) {
        super.executorTaskResumed(executor);
        begin();
    }

    /**
     * Stored for complete(), which reads its capability bits.
     */
    @Override
    public void fireflyIceVersion(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDFireflyIceVersion version) {
        this.version = version;
    }

    /**
     * Clearing updatePages sends the first finished hash round to firstSectorHashesCheck rather
     * than verify, and makes complete() report not up to date if the lock is refused.
     */
    public void begin() {
        // Progress data setup.
        updateSectors = null;
        updatePages = null;
        fireflyIce.coder.sendGetProperties(channel, FDFireflyIceCoder.PROPERTY_VERSION);
        next("checkVersion");
    }

    /**
     * Stored for checkLock.
     */
    @Override
    public void fireflyIceLock(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDFireflyIceLock lock) {
        this.lock = lock;
    }

    public void checkLock() {
        // The lock counts only if it is the Update lock and its owner name equals this channel's
        // name; otherwise the task completes without erasing or writing anything.
        if (lock.identifier == FDFireflyIceLock.Identifier.Update && channel.getName().equals(lock.ownerName())) {
            FDFireflyDeviceLogger.debug(log, "AW010403", "acquired update lock");
            next("getSectorHashes");

        } else {
            FDFireflyDeviceLogger.debug(log, "AW010404", "update could not acquire lock");
            complete();
        }
    }

    public void checkVersion() {
        // Only the lock request is sent here; the stored version is not inspected.
        fireflyIce.coder.sendLock(channel, FDFireflyIceLock.Identifier.Update, FDFireflyIceLock.Operation.Acquire);

        next("checkLock");
    }

    /**
     * Maps each sector index to a whole-sector region, so sector 3 starts at 3 * sectorSize with
     * length sectorSize. Empty input gives an empty list.
     */
    public List<Region> regionsForSectors(List<Number> sectors) {
        List<Region> regions = new ArrayList<Region>();
        for (Number sector : sectors) {
            int sectorInt = sector.intValue();
            Region region = new Region();
            region.address = sectorInt * sectorSize;
            region.length = sectorSize;
            regions.add(region);
        }
        return regions;
    }

    /**
     * No differing sectors means the device already matches, so the update is committed at once.
     * Otherwise the differing sectors are queued for erase, which leads on to the page writes.
     */
    public void firstSectorHashesCheck() {
        checkSectorHashes();
        invalidSectors = new ArrayList<Number>(updateSectors);
        invalidPages = new ArrayList<Number>(updatePages);

        if (updateSectors.size() == 0) {
            commitUpdate();
        } else {
            eraseRegions = regionsForSectors(updateSectors);
            eraseSomeSectors();
        }
    }

    public void eraseSomeSectors() {
        if (eraseRegions.size() > 0) {
            // With 23 regions, the batches are 10, 10 and 3, and then writeNextPage runs.
            int eraseMax = Math.min(eraseRegions.size(), 10);
            List<Region> eraseBatch = new ArrayList<Region>(eraseRegions.subList(0, eraseMax));
            eraseRegions.removeAll(eraseBatch);
            AtlasDevice.sendObjectErase(channel, eraseBatch);
            next("eraseSomeSectors");
        } else {
            next("writeNextPage");
        }
    }

    /**
     * Unlike the erase loop, this does not call next after sending. The loop goes on when
     * atlasDeviceObjectHash delivers the batch and calls back in. When nothing is left, the
     * follow-up step depends on whether updatePages is still null (first round) or set (after
     * writing).
     */
    public void getSomeSectors() {
        if (getSectors.size() > 0) {
            int getMax = Math.min(getSectors.size(), 10);
            List<Number> getBatch = new ArrayList<Number>(getSectors.subList(0, getMax));
            getSectors.removeAll(getBatch);
            List<Region> regions = regionsForSectors(getBatch);
            AtlasDevice.sendObjectHash(channel, regions);

        } else {
            if (updatePages == null) {
                next("firstSectorHashesCheck");
            } else {
                next("verify");
            }
        }
    }

    public void getSectorHashes() {
        sectorHashes = new ArrayList<RegionData>();
        // Requests sectors 0 to sectorCount - 1 in ascending order, so that, with replies appended
        // as they arrive, entry i is expected to be sector i.
        int sectorCount = data.length / sectorSize;
        getSectors = new ArrayList<Number>();
        for (int sector = 0; sector < sectorCount; ++sector) {
            getSectors.add(new Integer(sector));
        }
        usedSectors = new ArrayList<Number>(getSectors);
        getSomeSectors();
    }

    /**
     * Observer events other than object hashes play no part in this task and are ignored.
     */
    @Override
    public void atlasDeviceActivityTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, ActivityTestResult activityTestResult) {

    }

    @Override
    public void atlasDeviceAssertionFailures(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, List<AssertionFailure> assertionFailures) {

    }

    @Override
    public void atlasDeviceButtonTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, ButtonTestResult buttonTestResult) {

    }

    @Override
    public void atlasDeviceHeartRateTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, HeartRateTestResult heartRateTestResult) {

    }

    @Override
    public void atlasDeviceImuTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, IMUTestResult imuTestResult) {

    }

    @Override
    public void atlasDeviceObjectCommit(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, ObjectCommit objectCommit) {

    }

    @Override
    public void atlasDeviceObjectHash(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, List<RegionData> regionData) {
        // Appending and then asking for the next batch is what drives the hash loop forward.
        sectorHashes.addAll(regionData);
        getSomeSectors();
    }

    @Override
    public void atlasDeviceObjectRead(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, RegionData regionData) {

    }

    @Override
    public void atlasDeviceOtp(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, OTP otp) {

    }

    @Override
    public void atlasDevicePreferences(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, Preferences preferences) {

    }

    @Override
    public void atlasDeviceTouchTransfer(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, TouchTransferResult touchTransferResult) {

    }

    @Override
    public void atlasDeviceUiTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, UITestResult uiTestResult) {

    }

    /**
     * Hashes each local sector with SHA-1 and compares the result with the device's hash. A
     * mismatch adds the sector and all its pages; with 16 pages per sector, sector 3 adds pages 48
     * to 63.
     */
    void checkSectorHashes() {
        updateSectors = null;
        updatePages = null;
        List<Number> updateSectors_ = new ArrayList<Number>();
        List<Number> updatePages_ = new ArrayList<Number>();

        int sectorCount = this.data.length / sectorSize;
        for(int sector = 0 ; sector < sectorCount ; ++sector) {
            RegionData sectorData = sectorHashes.get(sector);
            // A reply for a different sector throws instead of comparing the wrong data.
            if (sectorData.address / sectorSize != sector) {
                throw new RuntimeException("unexpected");
            }
            byte[] sectorHash = FDCrypto.sha1(Arrays.copyOfRange(this.data, sector * sectorSize, sector*sectorSize+sectorSize));
            if (!Arrays.equals(sectorHash, sectorData.data)) {
                updateSectors_.add(new Integer(sector));

                int pageStart = sector * pagesPerSector;
                for(int page = 0 ; page < pagesPerSector ; ++page) {
                    updatePages_.add(new Integer(pageStart + page));
                }
            }
        }

        updateSectors = updateSectors_;
        updatePages = updatePages_;

        if (updateSectors.size() == 0) return;
        FDFireflyDeviceLogger.info(log, "AW010405", "updating pages " + updatePages_);
    }

    public void writeNextPage() {
        // Progress is measured before the current page is taken. With 8 pages to write, the first
        // call gives (8 - 8) / 8 = 0 and the call after the last write gives 1. invalidPages is
        // non-empty here, because this step follows an erase, which happens only when a sector
        // differs.
        float progress = (float)(invalidPages.size() - updatePages.size()) / (float)invalidPages.size();
        if (delegate != null) {
            delegate.pushObjectsTaskProgress(this, progress);
        }
        int progressPercent = (int)(progress * 100.f);
        if (lastProgressPercent != progressPercent) {
            lastProgressPercent = progressPercent;
            FDFireflyDeviceLogger.info(log, "AW010406", "update progress " + progressPercent + "%");
        }

        // Once every page is written, fresh hashes are fetched; updatePages is now empty rather
        // than null, so that round ends in verify.
        if (updatePages.size() == 0) {
            getSectorHashes();

        } else {
            totalBytesSent += pageSize;
            // Pages go out in list order, one per step; page 5 is written at address 5 * 256 =
            // 1280.
            int page = updatePages.get(0).intValue();
            updatePages.remove(0);
            int address = page * pageSize;
            byte[] pageData = Arrays.copyOfRange(data, address, address + pageSize);
            AtlasDevice.sendObjectWrite(channel, address, pageData);
            this.next("writeNextPage");
        }
    }

    /**
     * Commits only if a fresh comparison finds every sector matching. Otherwise it completes with
     * pages still listed, which reports not up to date.
     */
    public void verify() {
        checkSectorHashes();
        if (updateSectors.size() == 0) {
            commitUpdate();
        } else {
            complete();
        }
    }

    public void commitUpdate() {
        FDFireflyDeviceLogger.info(log, "AW010407", "sending update commit");
        // The commit carries length 0 and the SHA-1 of an empty array; the pushed data is not part
        // of it.
        byte[] fwData = new byte[0];
        byte[] hash = FDCrypto.sha1(fwData);
        AtlasDevice.sendObjectCommit(channel, 0, fwData.length, hash);
        next("complete");
    }

    public void complete() {
        // The update lock is released only when bit 0 of the reported capabilities is set, so
        // version must have arrived by this point.
        if ((version.capabilities & 0x01) != 0) {
            FDFireflyDeviceLogger.debug(log, "AW010408", "released update lock");
            fireflyIce.coder.sendLock(channel, FDFireflyIceLock.Identifier.Update, FDFireflyIceLock.Operation.Release);
        }

        // No pages are known when the lock could not be acquired.
        boolean isUpToDate = (updatePages != null && updatePages.size() == 0);
        // isUpToDate is true only on the commit paths, where updatePages is empty; a failed verify
        // leaves pages listed.
        FDFireflyDeviceLogger.info(log, "AW010409", "isUpToDate = " + ( isUpToDate ? "YES" : "NO"));
        if (delegate != null) {
            delegate.pushObjectsTaskComplete(this, isUpToDate);
        }
        done();
    }
}
