/*
 * Holds a usage breakdown: four UsageSummary fields named video, other, doc and photo, plus a
 * lastCalculated string, with value semantics over the superclass. compareTo walks the fields in a
 * fixed order: video, other, lastCalculated, doc, photo. It returns at the first field that
 * differs and consults the superclass only when all five tie. equals is compareTo returning 0, and
 * hashCode sums the field hashes, so a new field must be added to all three methods together.
 */
package com.amazon.clouddrive.service.model;

public class GetUsageResponse extends CloudDriveResponse {
    /**
     * Each field may be null; in compareTo a null value on this side sorts before a set one.
     */
    private UsageSummary video;
    private UsageSummary other;
    /**
     * Kept as a string, so compareTo orders it with String.compareTo, character by character, not
     * by any parsed time.
     */
    private String lastCalculated;
    private UsageSummary doc;
    private UsageSummary photo;

    public UsageSummary getVideo() {
        return video;
    }

    public void setVideo(UsageSummary video) {
        this.video = video;
    }

    public UsageSummary getOther() {
        return other;
    }

    public void setOther(UsageSummary other) {
        this.other = other;
    }

    public String getLastCalculated() {
        return lastCalculated;
    }

    public void setLastCalculated(String lastCalculated) {
        this.lastCalculated = lastCalculated;
    }

    public UsageSummary getDoc() {
        return doc;
    }

    public void setDoc(UsageSummary doc) {
        this.doc = doc;
    }

    public UsageSummary getPhoto() {
        return photo;
    }

    public void setPhoto(UsageSummary photo) {
        this.photo = photo;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The five field hashes are summed rather than multiplied by 31 in turn, so the sum does
        // not depend on which field holds which value: swapping the video and doc summaries leaves
        // hashCode unchanged.
        result = result + ((getVideo() == null) ? 0 : getVideo().hashCode());
        result = result + ((getOther() == null) ? 0 : getOther().hashCode());
        result = result + ((getLastCalculated() == null) ? 0 : getLastCalculated().hashCode());
        result = result + ((getDoc() == null) ? 0 : getDoc().hashCode());
        result = result + ((getPhoto() == null) ? 0 : getPhoto().hashCode());
        // Only the summed field hash is scaled by 31 before the superclass hash is added; with
        // every field null the result is 31 + super.hashCode().
        result = prime * result + super.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        // The same reference is equal at once; anything failing instanceof, null included, is
        // unequal, and otherwise compareTo must return 0.
        if (o != this) {
            if (o instanceof GetUsageResponse) {
                result = (compareTo((GetUsageResponse) o) == 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int compareTo(CloudDriveResponse o) {
        int result = -1;

        // A null argument returns -1 and an unrelated response type returns 1, so neither can
        // compare equal.
        if (o == null) {
            result = -1;
        } else if (o == this) {
            result = 0;
        } else if (!(o instanceof GetUsageResponse)) {
            result = 1;
        } else {
            // This local named other shadows the field of the same name, so other.getOther() below
            // reads the argument's field while this.getOther() reads this object's own.
            GetUsageResponse other = (GetUsageResponse) o;

            Object value1 = this.getVideo();
            Object value2 = other.getVideo();
            // Identical references, including both null, tie without calling compareTo, equals or
            // hashCode on the value.
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable) {
                    @SuppressWarnings("unchecked")
                    final Comparable<Object> tmp = (Comparable<Object>)this.getVideo();
                    result = tmp.compareTo(other.getVideo());
                    if (result != 0) {
                        return result;
                    }
                } else if ( !value1.equals(value2) ) {
                    int localhash = value1.hashCode();
                    int argHash = value2.hashCode();

                    if (localhash < argHash) {
                        return -1;
                    } else if (localhash > argHash) {
                        return 1;
                    }
                }
            }

            // Second key, reached only when the video values tie; it follows the same null,
            // Comparable and hash rules.
            value1 = this.getOther();
            value2 = other.getOther();
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable) {
                    @SuppressWarnings("unchecked")
                    final Comparable<Object> tmp = (Comparable<Object>)this.getOther();
                    result = tmp.compareTo(other.getOther());
                    if (result != 0) {
                        return result;
                    }
                } else if ( !value1.equals(value2) ) {
                    int localhash = value1.hashCode();
                    int argHash = value2.hashCode();

                    if (localhash < argHash) {
                        return -1;
                    } else if (localhash > argHash) {
                        return 1;
                    }
                }
            }

            // Third key. A non-null String is always Comparable, so the hash-code branch below
            // cannot run for this field.
            value1 = this.getLastCalculated();
            value2 = other.getLastCalculated();
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable) {
                    @SuppressWarnings("unchecked")
                    final Comparable<Object> tmp = (Comparable<Object>)(Object)this.getLastCalculated();
                    result = tmp.compareTo(other.getLastCalculated());
                    if (result != 0) {
                        return result;
                    }
                } else if ( !value1.equals(value2) ) {
                    int localhash = value1.hashCode();
                    int argHash = value2.hashCode();

                    if (localhash < argHash) {
                        return -1;
                    } else if (localhash > argHash) {
                        return 1;
                    }
                }
            }

            // Fourth key, compared the same way as video.
            value1 = this.getDoc();
            value2 = other.getDoc();
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable) {
                    @SuppressWarnings("unchecked")
                    final Comparable<Object> tmp = (Comparable<Object>)this.getDoc();
                    result = tmp.compareTo(other.getDoc());
                    if (result != 0) {
                        return result;
                    }
                } else if ( !value1.equals(value2) ) {
                    int localhash = value1.hashCode();
                    int argHash = value2.hashCode();

                    if (localhash < argHash) {
                        return -1;
                    } else if (localhash > argHash) {
                        return 1;
                    }
                }
            }

            // Last field key; a tie here leaves the order to the superclass.
            value1 = this.getPhoto();
            value2 = other.getPhoto();
            if (value1 != value2) {
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                // Ok, we should be comparable now
                if (value1 instanceof Comparable) {
                    @SuppressWarnings("unchecked")
                    final Comparable<Object> tmp = (Comparable<Object>)this.getPhoto();
                    result = tmp.compareTo(other.getPhoto());
                    if (result != 0) {
                        return result;
                    }
                } else if ( !value1.equals(value2) ) {
                    int localhash = value1.hashCode();
                    int argHash = value2.hashCode();

                    if (localhash < argHash) {
                        return -1;
                    } else if (localhash > argHash) {
                        return 1;
                    }
                }
            }

            // All five fields tied, so the superclass state decides the result and therefore
            // equals.
            result = super.compareTo(o);
        }

        return result;
    }

}
