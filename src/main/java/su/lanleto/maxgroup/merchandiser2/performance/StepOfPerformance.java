/*
 * Lists the steps of a performance flow in a fixed order; navigation and int conversion both use
 * each constant's ordinal, so reordering or inserting constants changes next, previous and any
 * stored int values.
 */
package su.lanleto.maxgroup.merchandiser2.performance;

enum StepOfPerformance {
    StepOfPerformance_none,
    StepOfPerformance_getingPhotoOfSignBoard,
    StepOfPerformance_selectingProject,
    StepOfPerformance_viewingTasks,
    StepOfPerformance_selectingCategory,
    StepOfPerformance_countingOfNumberOfSKU,
    StepOfPerformance_countingOfNumberOfSKU_addShow,
    StepOfPerformance_gettingFirstPhotosOfGoods,
    StepOfPerformance_chekingOOS_delete,
    StepOfPerformance_chekingOOS_fill,
    StepOfPerformance_gettingSecondPhotosOfGoods,
    StepOfPerformance_jumpToNextCategoryIfNeed,
    StepOfPerformance_performingTasks,
    StepOfPerformance_finish {
        // the last step has no successor
        @Override
        public StepOfPerformance next() {
            return null;
        }
    };

    /**
     * next on the last constant returns null because of its override; previous on the first
     * constant throws ArrayIndexOutOfBoundsException, since the index becomes -1.
     */
    public StepOfPerformance next() {
        return values()[ordinal() + 1];
    }
    public StepOfPerformance previous() {
        return values()[ordinal() - 1];
    }
    public StepOfPerformance none() {
        return values()[0];
    }

    /**
     * value and stepByValue convert both ways by ordinal: StepOfPerformance_selectingProject gives
     * 2, and stepByValue(2) returns it; an out-of-range value throws.
     */
    public int value(){
        return ordinal();
    }

    public StepOfPerformance stepByValue(int __value ){
        return values()[__value];
    }
};
